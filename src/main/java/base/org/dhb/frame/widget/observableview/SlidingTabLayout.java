/*
 * Builds a horizontally scrolling row of tabs. setViewPager clears the strip, registers a
 * page-change listener on the pager and creates one tab per adapter page. The listener passes the
 * page position and offset to the inner TabStrip, which draws the indicator between the current
 * and next tab, and scrolls this view so that tab stays near the left edge. A tap sets the pager's
 * current item, which comes back through the same listener. setCustomTabView and
 * setDistributeEvenly only affect tabs created by a later setViewPager.
 */
package base.org.dhb.frame.widget.observableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标签栏: one tab per page of the ViewPager, titled by getPageTitle. Tapping a tab selects its
 * page; the indicator under the tabs follows the pager while it scrolls and the selected tab is
 * kept in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

	/**
	 * Pixels left showing before the selected tab when scrolling to it, so part of the previous
	 * tab stays visible: 24 dp.
	 */
	private int mTitleOffset;
	/**
	 * 0 means the default TextView tab is built.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport lets the strip stretch to the full width when its tabs are narrower, which
		// evenly spread tabs need.
		setFillViewport(true);
		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 标签的布局与其中标题TextView的id. When the layout has no such TextView, the default tab is used.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Colours are chosen by tab index modulo the array length, so with two colours, tabs 0 and
		// 2 share the first.
		mTabStrip.mIndicatorColors = colors;
		mTabStrip.invalidate();
	}

	/**
	 * true: 所有标签平分宽度.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are removed first so a repeated call does not add duplicates.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			// The custom layout is inflated without being attached, so addView below applies the
			// params. If the title id is not a TextView, the root is used when it is one;
			// otherwise the default tab replaces the layout.
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				View title = tabView.findViewById(mTabViewTextViewId);
				if (title instanceof TextView) {
					tabTitleView = (TextView) title;
				} else if (tabView instanceof TextView) {
					tabTitleView = (TextView) tabView;
				}
			}
			if (tabTitleView == null) {
				tabTitleView = createDefaultTabView(getContext());
				tabView = tabTitleView;
			}
			// In even mode each tab has zero width and weight 1, so LinearLayout splits the width
			// equally.
			LinearLayout.LayoutParams lp = mDistributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tabTitleView.setText(adapter.getPageTitle(i));
			// A final copy gives each click listener its own index.
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Initially only the pager's current tab is marked selected.
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView, lp);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			// Scrolls to the pager's current tab when attached.
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			// Tab 0 at rest scrolls to exactly its left edge; any other target moves left by
			// mTitleOffset. A tab at left 300 with offset 0 and a title offset of 72 px (density
			// 3) scrolls to 228.
			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= mTitleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Positions that have no tab are ignored.
			if (position < 0 || position >= mTabStrip.getChildCount()) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			// Turns the page offset into pixels of the current tab's width, so halfway past a 200
			// px tab adds 100.
			int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// Only while idle, because during a drag or settle onPageScrolled already moves the
			// indicator and the scroll position.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			// The selected state follows the new page whatever the scroll state is.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(position == i);
			}
		}
	}

	/**
	 * The row of tabs; draws a thin bottom line and the selected tab's indicator.
	 */
	private static class TabStrip extends LinearLayout {
		private final int mBorderThickness;
		private final int mIndicatorThickness;
		private final Paint mPaint = new Paint();
		private int[] mIndicatorColors = { 0xFF33B5E5 };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns drawing on so the indicator and
			// border appear.
			setWillNotDraw(false);
			float density = getResources().getDisplayMetrics().density;
			// The border is about half a dp, rounded: density 3 gives 2 px, density 1 gives 1 px.
			mBorderThickness = (int) (density / 2 + 0.5f);
			mIndicatorThickness = (int) (3 * density);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			// The indicator is drawn only when the selected position has a tab.
			if (getChildCount() > 0 && mSelectedPosition < getChildCount()) {
				View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
				if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
					View nextTitle = getChildAt(mSelectedPosition + 1);
					// Blends linearly toward the next tab: offset 0.25 between a left of 0 and a
					// next left of 200 gives 50; the right edge is blended the same way.
					left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
				}
				mPaint.setColor(color);
				canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
			}
			// A bottom line across the whole strip, drawn after the indicator so it lies on top of
			// it.
			mPaint.setColor(Color.argb(0x26, 0, 0, 0));
			canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mPaint);
		}
	}
}
