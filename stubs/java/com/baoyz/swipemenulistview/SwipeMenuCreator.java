/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), not served by any registry: written from this app's callers. */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row (called once per row view).
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
