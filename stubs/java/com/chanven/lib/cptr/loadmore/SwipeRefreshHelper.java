/* Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr), not served by any registry: written from this app's callers. */
package com.chanven.lib.cptr.loadmore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Drives a SwipeRefreshLayout and its list: a pull-down (or autoRefresh) calls onfresh until
 * refreshComplete; while load-more is enabled, the list's last row coming into view calls
 * loadMore once, until loadMoreComplete.
 */
public class SwipeRefreshHelper {

	private final SwipeRefreshLayout mSwipeLayout;
	private AbsListView mListView;
	private OnSwipeRefreshListener mOnSwipeRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoadMoreEnable;
	private boolean mLoadingMore;

	public SwipeRefreshHelper(SwipeRefreshLayout swipeLayout) {
		mSwipeLayout = swipeLayout;
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mOnSwipeRefreshListener != null) {
					mOnSwipeRefreshListener.onfresh();
				}
			}
		});
		hookList();
	}

	private void hookList() {
		if (mListView != null || !(mSwipeLayout instanceof ImprovedSwipeLayout)) {
			return;
		}
		mListView = ((ImprovedSwipeLayout) mSwipeLayout).findListView();
		if (mListView != null) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
						loadMoreIfReady();
					}
				}
			});
		}
	}

	private void loadMoreIfReady() {
		if (mLoadMoreEnable && !mLoadingMore && !mSwipeLayout.isRefreshing() && mOnLoadMoreListener != null) {
			mLoadingMore = true;
			mOnLoadMoreListener.loadMore();
		}
	}

	public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
		mOnSwipeRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
		hookList();
	}

	/**
	 * Shows the refresh circle and calls onfresh, as a pull-down would.
	 */
	public void autoRefresh() {
		mSwipeLayout.setRefreshing(true);
		if (mOnSwipeRefreshListener != null) {
			mOnSwipeRefreshListener.onfresh();
		}
	}

	public void refreshComplete() {
		mSwipeLayout.setRefreshing(false);
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		hookList();
	}

	/**
	 * Ends the current load-more.
	 * @param hasMore false when the last page has come: no more load-more until enabled again
	 */
	public void loadMoreComplete(boolean hasMore) {
		mLoadingMore = false;
		mLoadMoreEnable = hasMore;
	}

	public interface OnSwipeRefreshListener {
		void onfresh();
	}
}
