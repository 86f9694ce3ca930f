/*
 * Hosts an eight-tab pager below a collapsing image header, and moves and fades that header as the
 * visible page's list scrolls. onScrollChanged accepts a scroll only from the current page's view
 * with id scroll. It clamps the offset, applies it to the overlay, image, title and tab strip
 * through translateTab, then pushes the same value to every other built page. The value is also
 * stored in the adapter, so pages created later start at the same offset. Eight skill lists are
 * held here and exposed through getters and setters, and the back button finishes with RESULT_OK
 * and a slide transition.
 */
package com.jh.dhb.activity.bbx.find;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import base.org.dhb.frame.widget.observableview.CacheFragmentStatePagerAdapter;
import base.org.dhb.frame.widget.observableview.ObservableListView;
import base.org.dhb.frame.widget.observableview.ScrollUtils;
import base.org.dhb.frame.widget.observableview.Scrollable;
import base.org.dhb.frame.widget.observableview.SlidingTabLayout;

import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.base.fragment.FlexibleSpaceWithImageBaseFragment;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment1;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment2;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment3;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment4;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment5;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment6;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment7;
import com.jh.dhb.activity.bbx.find.fragment.FindSkillFragment8;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.LinkedList;

public class FindSkillkAct extends BaseActivity implements View.OnClickListener{
	
	
	/**
	 * Upper bound on the extra title scale, so the title is drawn between 1.0 and 1.3 times its
	 * size.
	 */
	protected static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	private ViewPager mPager;
	private NavigationAdapter mPagerAdapter;
	/**
	 * Read once in onCreate; together with mTabHeight and mActionBarHeight it caps how much scroll
	 * is applied to the header.
	 */
	private int mFlexibleSpaceHeight;
	private int mTabHeight;

	private SlidingTabLayout mSlidingTabLayout;
	private int mActionBarHeight;

	private ImageButton btnBack;
	private SwipeRefreshLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	
/**
 * Each list starts empty and is replaced wholesale by its setter.
 */
private LinkedList<BbxSkillEntity> mSkillList1 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList2 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList3 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList4 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList5 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList6 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList7 = new LinkedList<BbxSkillEntity>();
private LinkedList<BbxSkillEntity> mSkillList8 = new LinkedList<BbxSkillEntity>();
	
	public final int pageSize = 20; 
	
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_find_skill_act_flex);
		init();
		mPagerAdapter = new NavigationAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);

		mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
	

		mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);

		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("");
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_indicator, android.R.id.text1);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.local_title_bg_color));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mPager);
		
		// Runs once layout is done because translateTab reads mOverlayView.getHeight(), which is
		// still zero before the first layout pass.
		ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
			@Override
			public void run() {
				translateTab(0,false);
			}
		});
		
		
		
	}
	
	public void onScrollChanged(int scrollY,Scrollable s) {
		// The null check returns early when the adapter has no fragment for the current position.
		FlexibleSpaceWithImageBaseFragment fragment = (FlexibleSpaceWithImageBaseFragment)mPagerAdapter.getItemAt(mPager.getCurrentItem());
		if(fragment == null){
			return;
		}
			
		View view = fragment.getView();
		if (view == null) {
			return;
		}
		Scrollable scrollable = (Scrollable) view.findViewById(R.id.scroll);
		// Identity comparison: scroll events from any list other than the current page's are
		// ignored, so pages off screen cannot drive the header.
		if(scrollable == null || scrollable != s){
			return ;
		}
		// Caps the offset at the collapsible range; for example, with 240 px of header, a 48 px
		// tab and a 56 px bar, the cap is 136, so a scrollY of 300 becomes 136.
		int adjustedScroll = Math.min(scrollY, mFlexibleSpaceHeight - mTabHeight - mActionBarHeight);
		translateTab(adjustedScroll,false);
		propagateScroll(adjustedScroll);
		
	}
	
	/**
	 * Resolves its dimensions and views on every call; the local mTabHeight shadows the field but
	 * reads the same resource.
	 */
	private void translateTab(int scrollY, boolean animated){
		int mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		int mActionBarSize = getActionBarSize();
		int mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		View mImageView = findViewById(R.id.image);
		final View mOverlayView = findViewById(R.id.overlay);
		final TextView mTitleView = (TextView) findViewById(R.id.title);
		float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize - mActionBarHeight;
		// Negative or zero, so the overlay can rise until only a tab's height of it remains on
		// screen.
		int minOverlayTransitionY = mTabHeight - mOverlayView.getHeight();
		ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
		// The image moves at half the scroll speed for a parallax effect, using integer division
		// before clamping.
		ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
		// Change alpha of overlay
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

		// Scale title text
		float scale = 1 + ScrollUtils.getFloat((flexibleRange-scrollY - mTabHeight) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
		// The pivot is set before scaling so the title grows from its top-start edge instead of
		// its centre.
		setPivotXToTitle(mTitleView);
		ViewHelper.setPivotY(mTitleView, 0);
		ViewHelper.setScaleX(mTitleView, scale);
		ViewHelper.setScaleY(mTitleView, scale);

		
		// Translate title text
		int maxTitleTranslationY =  mFlexibleSpaceImageHeight - mTabHeight - mActionBarSize;
		// Not clamped, so the title keeps moving up by one pixel per pixel of the already clamped
		// scroll.
		int titleTranslationY = maxTitleTranslationY - scrollY;
		ViewHelper.setTranslationY(mTitleView, titleTranslationY);

		// Translate sliding tab
		ViewPropertyAnimator.animate(mSlidingTabLayout).cancel();
		// With 240 px of header and a 48 px tab, scrollY 0 places the tabs at 192 and scrollY 136
		// at 56; the clamp keeps the value within 0..192.
		float offsetY = -scrollY + mFlexibleSpaceHeight - mTabHeight;
		float translationY = ScrollUtils.getFloat(offsetY, 0, mFlexibleSpaceHeight - mTabHeight);
		if (animated) {
			ViewPropertyAnimator.animate(mSlidingTabLayout)
					.translationY(translationY)
					.setDuration(200)
					.start();
		} else {
			ViewHelper.setTranslationY(mSlidingTabLayout, translationY);
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPivotXToTitle(View view) {

		// View.findViewById matches the view itself first, so when translateTab passes the title
		// view this returns that same view.
		TextView mTitleView = (TextView) view.findViewById(R.id.title);
		Configuration config = getResources().getConfiguration();
		// getLayoutDirection exists only from API 17, so older devices always pivot at x = 0.
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			// Pivot on the right edge of the content area for right-to-left layouts
			ViewHelper.setPivotX(mTitleView, findViewById(android.R.id.content).getWidth());
		} else {
			ViewHelper.setPivotX(mTitleView, 0);
		}
	}
	
	
	
	/**
	 * 传递滑动到其他视图上
	 * @param scrollY
	 */
	private void propagateScroll(int scrollY) {
		// Stored so that createItem hands the current offset to pages built after this scroll.
		mPagerAdapter.setScrollY(scrollY);
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			// The current page is skipped because it is the one that produced the scroll.
			if (i != mPager.getCurrentItem()) {
				
				FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(i);
				if(f == null){
					continue;
				}
				
				// Pages without a view yet are skipped; they pick up the offset from the adapter
				// when they are created.
				View view = f.getView();
				if (view == null) {
					continue;
				}
				f.setScrollY(scrollY, mFlexibleSpaceHeight);
				f.updateFlexibleSpace(scrollY);
			}
		}
	}
	
	
	private void init()
	{
		
	}
	
	/**
	 * Static so it holds no reference to the activity; TITLES fixes the page count at eight.
	 */
	private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {

		private int mScrollY;
	    private static final String[] TITLES = new String[] { "全部", "今日", "热销", "推荐","实惠","人气","邮寄","线上" };

	    public NavigationAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    public void setScrollY(int scrollY) {
			mScrollY = scrollY;
		}
	    
		@SuppressWarnings("unchecked")
		@Override
		protected Fragment createItem(int i) {
			int size = 4;
			int j = i % size;
			
			FlexibleSpaceWithImageBaseFragment<ObservableListView> f;
			// Positions 0 to 7 each get their own fragment class; any other position falls back to
			// FindSkillFragment1.
			switch (i) {
			case 0:
			
				f = new FindSkillFragment1();
				break;
			case 1:
			
				f = new FindSkillFragment2();
				break;
			case 2:
				
				f = new FindSkillFragment3();
				
				break;
			case 3:
				
				f = new FindSkillFragment4();
				break;
			case 4:
				
				f = new FindSkillFragment5();
				break;
			case 5:
				
				f = new FindSkillFragment6();
				break;
			case 6:
				
				f = new FindSkillFragment7();
				break;
			case 7:
				
				f = new FindSkillFragment8();
				break;
			default:
				
				f = new FindSkillFragment1();
				break;
			}
			// 初始化 将getScrollY传递进去
			f.setArguments(mScrollY);
			
			return f;
		}

	    @Override
	    public int getCount() {
	        return TITLES.length;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        // position must lie within 0..7, the bounds of TITLES.
	        return TITLES[position];
	    }
	}

	/**
	 * Returns the live list held by the activity, so changes made by the caller are seen here.
	 */
	public LinkedList<BbxSkillEntity> getmSkillList1() {
		return mSkillList1;
	}

	/**
	 * Replaces the reference; earlier callers of the getter keep the old list.
	 */
	public void setmSkillList1(LinkedList<BbxSkillEntity> mSkillList1) {
		this.mSkillList1 = mSkillList1;
	}

	public LinkedList<BbxSkillEntity> getmSkillList2() {
		return mSkillList2;
	}

	public void setmSkillList2(LinkedList<BbxSkillEntity> mSkillList2) {
		this.mSkillList2 = mSkillList2;
	}

	public LinkedList<BbxSkillEntity> getmSkillList3() {
		return mSkillList3;
	}

	public void setmSkillList3(LinkedList<BbxSkillEntity> mSkillList3) {
		this.mSkillList3 = mSkillList3;
	}

	public LinkedList<BbxSkillEntity> getmSkillList4() {
		return mSkillList4;
	}

	public void setmSkillList4(LinkedList<BbxSkillEntity> mSkillList4) {
		this.mSkillList4 = mSkillList4;
	}

	public LinkedList<BbxSkillEntity> getmSkillList5() {
		return mSkillList5;
	}

	public void setmSkillList5(LinkedList<BbxSkillEntity> mSkillList5) {
		this.mSkillList5 = mSkillList5;
	}

	public LinkedList<BbxSkillEntity> getmSkillList6() {
		return mSkillList6;
	}

	public void setmSkillList6(LinkedList<BbxSkillEntity> mSkillList6) {
		this.mSkillList6 = mSkillList6;
	}

	public LinkedList<BbxSkillEntity> getmSkillList7() {
		return mSkillList7;
	}

	public void setmSkillList7(LinkedList<BbxSkillEntity> mSkillList7) {
		this.mSkillList7 = mSkillList7;
	}

	public LinkedList<BbxSkillEntity> getmSkillList8() {
		return mSkillList8;
	}

	public void setmSkillList8(LinkedList<BbxSkillEntity> mSkillList8) {
		this.mSkillList8 = mSkillList8;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// An empty Intent is returned, so the caller receives only RESULT_OK with no extras.
			Intent intent = new Intent();
			// The transition is overridden after finish so that closing slides out.
			setResult(RESULT_OK,intent);
			this.finish();
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
			break;
		}
	}
	
	
	
	
}
