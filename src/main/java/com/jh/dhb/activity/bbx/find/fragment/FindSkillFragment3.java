/*
 * Shows a paged list of skills below a header image that shrinks as the list scrolls. The rows
 * come from the server and are mirrored into a list kept by FindSkillkAct. onCreateView sets up
 * the list and the swipe layout, and then an automatic refresh runs. Pulling down reloads page 0,
 * and load-more fetches page index; both requests start one second after the gesture. Subclasses
 * change only the sort order and the cache list, through orderBy and cachedSkills.
 */
package com.jh.dhb.activity.bbx.find.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import base.org.dhb.frame.widget.observableview.ObservableListView;
import base.org.dhb.frame.widget.observableview.ScrollUtils;

import com.chanven.lib.cptr.loadmore.ImprovedSwipeLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.jh.dhb.R;
import com.jh.dhb.activity.base.fragment.FlexibleSpaceWithImageBaseFragment;
import com.jh.dhb.activity.bbx.adapter.FindSkillAdapter;
import com.jh.dhb.activity.bbx.find.FindSkillkAct;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.AliJsonHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.view.ViewHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "热销" (the third tab of FindSkillkAct): all skills, the best sold first.
 */
public class FindSkillFragment3 extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {

	/**
	 * Delays each refresh and each load-more by one second before the request is sent.
	 */
	private Handler mHandler = new Handler();

	private FindSkillAdapter mAdapter;
	private ImprovedSwipeLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ObservableListView mListView;
	private View view;
	private FindSkillkAct parentActivity;
	/**
	 * The backing list given to FindSkillAdapter. It is filled from the activity's cache first,
	 * then replaced or extended by each server response.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();

	private int pageSize = 0;// 每页加载的数据长度
	/**
	 * After a non-empty page p it becomes p + 1, so load-more asks for the following page. After
	 * an empty page it stays at p.
	 */
	private int index = 0;// 已加载的页数
	private String orderby = "";// 排序

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);
		// This cast ties the fragment to FindSkillkAct; any other host throws ClassCastException
		// here.
		parentActivity = (FindSkillkAct) getActivity();
		pageSize = 20;
		// Read through the overridable hook, so a subclass changes only the sort sent as orderby.
		orderby = orderBy();
		initListView();
		initSwipeLayout();
		return view;
	}

	@Override
	public void setScrollY(int scrollY, int threshold) {
		View view = getView();
		if (view == null) {
			return;
		}
		ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
		View child = listView == null ? null : listView.getChildAt(0);
		if (child == null) {
			return;
		}
		// Every row is assumed to be as tall as the first child. Up to threshold the list stays at
		// row 0, shifted by scrollY. Beyond it, with 100 px rows and scrollY 250, position is 2
		// and offset is 50.
		int position = 0;
		int offset = scrollY;
		if (threshold < scrollY) {
			position = scrollY / child.getHeight();
			offset = scrollY % child.getHeight();
		}
		listView.setSelectionFromTop(position, -offset);
	}

	@Override
	public void updateFlexibleSpace(int scrollY, View view) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		View listBackgroundView = view.findViewById(R.id.list_background);
		// The background follows the image's bottom edge. With a 300 px image, scrollY 100 places
		// it at 200, and any scrollY of 300 or more pins it at 0.
		ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
		FindSkillkAct parentActivity = (FindSkillkAct) getActivity();
		if (parentActivity != null) {
			// Passes the same scroll to the activity so it can move its own header.
			parentActivity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
	}

	private void initSwipeLayout() {
		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		// Posted so the first refresh starts only after the layout has been laid out.
		mSryt.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						findBbxSkill(0);
					}
				}, 1000);
			}
		});
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// index is the next page to fetch after the last non-empty one.
						findBbxSkill(index);
					}
				}, 1000);
			}
		});
	}

	private void initListView() {
		mListView = (ObservableListView) view.findViewById(R.id.scroll);
		final int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		// 与头部图片等高的空白头，第一行从图片下面开始
		View paddingView = new View(getActivity());
		paddingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				flexibleSpaceImageHeight));
		paddingView.setClickable(true);
		mListView.addHeaderView(paddingView);
		// Rows cached by the activity appear at once, before any network answer arrives.
		mListDatas.addAll(cachedSkills());
		mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// The literal matches ARG_SCROLL_Y, the key written by setArguments(int). The key is
		// absent when a negative scroll was given.
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Only the remainder modulo the image height is restored. For example, scrollY
					// 450 with a 300 px image shifts row 0 by 150 px. This runs on the next
					// layout, once the list has a size.
					mListView.setSelectionFromTop(0, -(scrollY % flexibleSpaceImageHeight));
				}
			});
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}
		mAdapter.setOnListItemClickListener(new FindSkillAdapter.OnListItemClickListener<BbxSkillEntity>() {
			@Override
			public void onItemClick(View view, BbxSkillEntity item) {
				if (view.getId() == R.id.ll_parent) {// 技能详情
					bbxSkillDetail(item);
				}
			}
		});
		mListView.setScrollViewCallbacks(this);
	}

	/**
	 * Page 0 is a refresh (replaces the rows), a later page appends; both end the swipe state
	 * whatever the answer, and an empty page stops load-more until the next refresh.
	 */
	public void findBbxSkill(final int page) {
		// Uses a 10 s timeout, a 3 s HTTP cache window and no retries.
		HttpUtils hu = new HttpUtils(10 * 1000);
		hu.configCurrentHttpCacheExpiry(3 * 1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "findSkillDatas");
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		// The offset counts rows, not pages: page 2 with pageSize 20 asks for rows from 40 onward.
		params.addQueryStringParameter("offset", String.valueOf(page * pageSize));
		params.addQueryStringParameter("orderby", orderby);
		String url = getResources().getString(R.string.server_url) + "/mobile/bbxskill.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean hasMore = false;
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getBoolean("success")) {
						JSONArray ja = jo.getJSONArray("skillList");
						// Only a refresh discards the old rows; an appended page keeps them.
						if (page == 0) {
							mListDatas.clear();
						}
						for (int i = 0; i < ja.length(); i++) {
							mListDatas.addLast(AliJsonHelper.parseJavaObject(ja.opt(i).toString(), BbxSkillEntity.class));
						}
						// An empty page means the end of the data, and hasMore false turns
						// load-more off. A non-empty page 3 sets index to 4; an empty page 3
						// leaves index at 3.
						hasMore = ja.length() > 0;
						index = page + (hasMore ? 1 : 0);
						mAdapter.updateListView(mListDatas);
						// The activity's cache is replaced with the whole shown list, so the tab
						// reopens with these rows.
						cachedSkills().clear();
						cachedSkills().addAll(mListDatas);
					}
				} catch (Exception e) {
				}
				// Reached after success, after success:false and after a parse error. In the last
				// two cases hasMore stays false, so load-more is switched off.
				endSwipe(page, hasMore);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure keeps load-more enabled, unlike a rejected or unreadable
				// answer.
				endSwipe(page, true);
			}
		});
	}

	/**
	 * Page 0 ends the pull-down refresh and sets load-more from hasMore. Any other page ends the
	 * load-more and passes hasMore along.
	 */
	private void endSwipe(int page, boolean hasMore) {
		if (page == 0) {
			mSwipeRefreshHelper.refreshComplete();
			mSwipeRefreshHelper.setLoadMoreEnable(hasMore);
		} else {
			mSwipeRefreshHelper.loadMoreComplete(hasMore);
		}
	}

	/**
	 * 技能详情展示
	 */
	/** 本标签的排序 */
	protected String orderBy() {
		return "salescount desc";
	}

	/** 界面里保存的本标签的技能列表 */
	protected LinkedList<BbxSkillEntity> cachedSkills() {
		// Each tab subclass points at its own list in FindSkillkAct; this one uses getmSkillList3.
		return ((FindSkillkAct) getActivity()).getmSkillList3();
	}

	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
		Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
		Bundle bundle = new Bundle();
		// The detail screen receives its title, the showuser flag "1" and the skill itself.
		bundle.putString("windowTitle", "服务详情");
		bundle.putString("showuser", "1");
		bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
}
