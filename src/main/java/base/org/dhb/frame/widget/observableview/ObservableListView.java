/*
 * Computes a scroll offset for a ListView and passes it to registered callbacks. The constructors
 * install an internal OnScrollListener; setOnScrollListener only stores an outside one, which the
 * internal one forwards to. Each onScroll runs onScrollChanged, which records row heights, sums
 * the rows above the first visible position, works out the direction and notifies the callbacks.
 * Down and up/cancel touches are reported as well, and they set the first-scroll and dragging
 * flags sent with each scroll.
 */
package base.org.dhb.frame.widget.observableview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scroll Y to ObservableScrollViewCallbacks. A ListView has no real
 * scroll Y, so it is summed from the heights of the rows above the first visible one (each row's
 * last seen height, else the first visible row's height) minus that row's top.
 * An OnScrollListener set by others still gets every call.
 */
public class ObservableListView extends ListView implements Scrollable {

	private List<ObservableScrollViewCallbacks> mCallbackCollection;
	private OnScrollListener mOriginalScrollListener;
	/**
	 * The last measured height for each adapter position. It is kept across scrolls, so rows that
	 * have left the screen still count.
	 */
	private SparseIntArray mChildrenHeights = new SparseIntArray();
	private ViewGroup mTouchInterceptionViewGroup;
	/**
	 * Starts at STOP and later switches only between UP and DOWN. An unchanged scroll Y keeps the
	 * last direction.
	 */
	private ScrollState mScrollState = ScrollState.STOP;
	private int mPrevScrollY;
	private int mScrollY;
	private boolean mFirstScroll;
	private boolean mDragging;

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOriginalScrollListener != null) {
				mOriginalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOriginalScrollListener != null) {
				mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			onScrollChanged();
		}
	};

	public ObservableListView(Context context) {
		super(context);
		// Uses super's setter because this class's override only stores the listener and would
		// leave the internal one uninstalled.
		super.setOnScrollListener(mScrollListener);
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mScrollListener);
	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(mScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOriginalScrollListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A down marks a new gesture, so the next scroll report carries firstScroll true.
			mFirstScroll = mDragging = true;
			if (mCallbackCollection != null) {
				// Iterates over a copy so a callback may add or remove callbacks while being
				// notified.
				for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbackCollection)) {
					callbacks.onDownMotionEvent();
				}
			}
		}
		// Returns super's decision; seeing the down does not change interception.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mFirstScroll = mDragging = false;
			if (mCallbackCollection != null) {
				for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbackCollection)) {
					// Passes the last scroll direction recorded by onScrollChanged.
					callbacks.onUpOrCancelMotionEvent(mScrollState);
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	private void onScrollChanged() {
		if (getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// Refreshes the stored height of every visible row before the sum below.
			mChildrenHeights.put(first + i, getChildAt(i).getHeight());
		}
		View firstChild = getChildAt(0);
		int skipped = 0;
		for (int p = 0; p < first; p++) {
			// A row never measured counts as tall as the current first row, plus one divider per
			// row. For example, with first = 3, stored heights 100 and 120, row 2 unknown, a first
			// child 80 px tall, divider 1, top -30 and no padding, skipped is 101 + 121 + 81 = 303
			// and scrollY is 333.
			skipped += mChildrenHeights.get(p, firstChild.getHeight()) + getDividerHeight();
		}
		mScrollY = skipped - firstChild.getTop() + getPaddingTop();
		if (mPrevScrollY < mScrollY) {
			mScrollState = ScrollState.UP;
		} else if (mScrollY < mPrevScrollY) {
			mScrollState = ScrollState.DOWN;
		}
		mPrevScrollY = mScrollY;
		if (mCallbackCollection != null) {
			for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbackCollection)) {
				callbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
			}
		}
		// Only the first report after a down carries firstScroll true.
		mFirstScroll = false;
	}

	@Override
	public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		// The list is created on first use. The same callback added twice is called twice.
		if (mCallbackCollection == null) {
			mCallbackCollection = new ArrayList<ObservableScrollViewCallbacks>();
		}
		mCallbackCollection.add(listener);
	}

	/**
	 * Replaces every callback with this one.
	 */
	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		clearScrollViewCallbacks();
		addScrollViewCallbacks(listener);
	}

	@Override
	public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		if (mCallbackCollection != null) {
			mCallbackCollection.remove(listener);
		}
	}

	@Override
	public void clearScrollViewCallbacks() {
		if (mCallbackCollection != null) {
			mCallbackCollection.clear();
		}
	}

	@Override
	public int getCurrentScrollY() {
		return mScrollY;
	}

	/**
	 * Scrolls by whole rows of the first visible row's height, then by the rest in pixels.
	 */
	@Override
	public void scrollVerticallyTo(int scrollY) {
		// Needs a laid-out first row with a height; otherwise nothing happens. With scrollY 250,
		// an 80 px row and no divider, it selects position 3 with a top of -10.
		View firstChild = getChildAt(0);
		if (firstChild != null && firstChild.getHeight() > 0) {
			int baseHeight = firstChild.getHeight() + getDividerHeight();
			setSelectionFromTop(scrollY / baseHeight, -(scrollY % baseHeight));
		}
	}

	/**
	 * Kept for the hosting screen, which owns the interception; the list itself scrolls as usual.
	 */
	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTouchInterceptionViewGroup = viewGroup;
	}
}
