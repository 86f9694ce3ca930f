/* Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr), not served by any registry: written from this app's callers. */
package com.chanven.lib.cptr.loadmore;

/**
 * Asked for the next page when the end of the list shows.
 */
public interface OnLoadMoreListener {
	void loadMore();
}
