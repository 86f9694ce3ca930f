/* Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr), not served by any registry: written from this app's callers. */
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A SwipeRefreshLayout whose pull-down refresh looks at the list inside it, even when the list is
 * wrapped in other views: the pull starts only when that list is scrolled to its top.
 */
public class ImprovedSwipeLayout extends SwipeRefreshLayout {

	public ImprovedSwipeLayout(Context context) {
		super(context);
	}

	public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		AbsListView list = findListView();
		return list != null ? list.canScrollVertically(-1) : super.canChildScrollUp();
	}

	/**
	 * The list this layout refreshes: the first AbsListView inside it, or else (a layout that keeps
	 * the list beside it) the first one among its siblings.
	 */
	public AbsListView findListView() {
		AbsListView list = findIn(this);
		if (list == null && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount() && list == null; i++) {
				View sibling = parent.getChildAt(i);
				if (sibling != this) {
					list = findIn(sibling);
				}
			}
		}
		return list;
	}

	private static AbsListView findIn(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findIn(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
