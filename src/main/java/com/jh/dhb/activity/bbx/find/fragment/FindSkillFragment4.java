/*
 * Shows a pageable list of skill entries below a collapsible image header, kept in step with the
 * parent FindSkillkAct's scroll handling. The list starts from the parent's cached list, then
 * refreshes automatically once the layout is attached. A refresh replaces the rows with the first
 * page and writes them back to the parent's cache. Load-more appends later pages from the server.
 * Tapping a row opens the skill detail screen.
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
import com.jh.dhb.utils.Utils;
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

public class FindSkillFragment4 extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {

	/**
	 * Delays the refresh and load-more requests by one second after the swipe helper asks for
	 * them.
	 */
	private Handler mHandler = new Handler();

	private FindSkillAdapter mAdapter;
	private ImprovedSwipeLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ObservableListView mListView;
	private View view;
	/**
	 * Cast from getActivity() in onCreateView, so the fragment must be hosted by FindSkillkAct or
	 * the cast fails.
	 */
	private FindSkillkAct parentActivity;
	/**
	 * The adapter is built on this same list and is told to redraw it with updateListView after
	 * each change.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();

	private int pageSize = 0;// 每页加载的数据长度
	/**
	 * Number of pages loaded so far. A refresh resets it to 1, and each non-empty load-more page
	 * adds 1, so it also sets the next load-more offset.
	 */
	private int index = 0;// 加载更多，下一页长度的
	private int offset=1;
	private String orderby = "";// 排序

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);
		parentActivity = (FindSkillkAct) getActivity();// 获取父Activity控件信息
		pageSize = 20;
		orderby = "zancount desc";
		initListView();
		initSwipeLayout();
		return view;
	}

	/**
	 * Turns a scroll distance into a row position plus a pixel offset, assuming every row is as
	 * tall as the first visible child. For example, with rows 100 px tall and scrollY 250 above
	 * the threshold, the list selects row 2 at -50 px. At or below the threshold it stays on row 0
	 * and is shifted by the whole scrollY.
	 */
	@Override
	public void setScrollY(int scrollY, int threshold) {
		View view = getView();
		if (view == null) {
			return;
		}
		ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
		if (listView == null) {
			return;
		}
		View child = listView.getChildAt(0);
		if (child == null) {
			return;
		}
		int baseHeight = child.getHeight();
		int position;
		int offset = scrollY;
		if (threshold < scrollY) {
			// scrollY needs to be converted to position + offset
			position = scrollY / baseHeight;
			offset = scrollY % baseHeight;
		} else {
			// Even when scrollY <= threshold, ListView may be scrolled.
			position = 0;
		}
		listView.setSelectionFromTop(position, -offset);
	}

	/**
	 * Moves the list background up with the scroll, but never above the top. With a 300 px image,
	 * scrollY 120 gives translationY 180, and scrollY 400 gives 0.
	 */
	@Override
	public void updateFlexibleSpace(int scrollY, View view) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		View listBackgroundView = view.findViewById(R.id.list_background);
		ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
		// Also pass this event to parent Activity
		FindSkillkAct parentActivity = (FindSkillkAct) getActivity();
		if (parentActivity != null) {

			parentActivity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));

		}
	}

	/**
	 * Both listeners must be set before the posted autoRefresh runs, because that call ends in
	 * findBbxSkill via onfresh.
	 */
	private void initSwipeLayout() {
		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		// Posting waits until the layout is attached, so the refresh indicator can be shown when
		// the first refresh starts.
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
						findBbxSkill();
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
						loadMoreBbxSkill();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Needs view and parentActivity, so onCreateView must assign them before calling this.
	 */
	private void initListView() {
		mListView = ((ObservableListView) this.view.findViewById(R.id.scroll));

		// Add padding view
		final View paddingView = new View(getActivity());
		final int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
		paddingView.setLayoutParams(lp);

		// This is required to disable header's list selector effect
		paddingView.setClickable(true);
		// A transparent header the height of the image pushes the first real row below the image.
		mListView.addHeaderView(paddingView);

		// Seeds the rows from the parent's cached list, so a recreated fragment shows the last
		// refreshed page before the network answers.
		mListDatas.addAll(parentActivity.getmSkillList4());
		mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setTouchInterceptionViewGroup((ViewGroup) this.view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Runs after layout so the rows exist. With a 300 px image and a saved scrollY
					// of 450, the list sits at row 0 shifted by -150 px.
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
				// Only taps on the ll_parent view open the detail screen. Other view ids are
				// ignored.
				switch (view.getId()) {
				case R.id.ll_parent:// 技能详情
					bbxSkillDetail(item);
					break;
				default:
					break;
				}
			}
		});

		mListView.setScrollViewCallbacks(this);
		// Also pass this event to parent Activity
		updateFlexibleSpace(0, view);
	}

	/**
	 * Fetches the first page (offset 0, pageSize 20, ordered by zancount descending). Uses a 10 s
	 * timeout, a 3 s cache expiry and no retries.
	 */
	public void findBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10 * 1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("offset", String.valueOf(0));
			params.addQueryStringParameter("orderby", orderby);
			String url = getActivity().getResources().getString(R.string.server_url) + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						// A missing success key or skillList makes getJSONArray/getBoolean throw.
						// The throw is caught below, and the shown rows are left unchanged.
						if (success) {
							JSONArray ja = jo.getJSONArray("skillList");
							if (Utils.isNotEmpty(ja)) {
								// Starting index at 1 makes the next load-more request offset 1 ×
								// 20 = 20.
								index = 1;
								mListDatas.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								// mListDatas is the fragment's own list, so clearing the parent's
								// cache first does not lose the rows being copied into it.
								parentActivity.getmSkillList4().clear();
								parentActivity.getmSkillList4().addAll(mListDatas);
								mSwipeRefreshHelper.refreshComplete();
								mSwipeRefreshHelper.setLoadMoreEnable(true);
							}
						}
					} catch (Exception e) {
					}
					// 空页或失败时也结束刷新
					mSwipeRefreshHelper.refreshComplete();
				}
				// A network failure still ends the refresh spinner and re-enables load-more.
				@Override
				public void onFailure(HttpException error, String msg) {
					mSwipeRefreshHelper.refreshComplete();
					mSwipeRefreshHelper.setLoadMoreEnable(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the next page. Only refresh writes rows back to the parent's cache, so appended
	 * pages are not kept there.
	 */
	public void loadMoreBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10 * 1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// With index 2 and pageSize 20, this asks for offset 40. After an empty page index
			// does not move, so the next request repeats the same offset.
			params.addQueryStringParameter("offset", String.valueOf(index * pageSize));
			params.addQueryStringParameter("orderby", orderby);
			String url = getResources().getString(R.string.server_url) + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success) {
							JSONArray ja = jo.getJSONArray("skillList");
							// The early return skips the loadMoreComplete(false) call below, so
							// only a non-empty page reports true from the success path.
							if (Utils.isNotEmpty(ja)) {
								// index only advances when a non-empty page arrived.
								index++;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									mListDatas.addLast(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								mSwipeRefreshHelper.loadMoreComplete(true);
								return;
							}
						}
					} catch (Exception e) {
					}
					// 空页(没有更多数据)或失败：结束这次加载，刷新后才再加载
					mSwipeRefreshHelper.loadMoreComplete(false);
				}

				// A network failure passes true, as a non-empty page does, whereas an empty or
				// unparsable page passes false.
				@Override
				public void onFailure(HttpException error, String msg) {
					mSwipeRefreshHelper.loadMoreComplete(true);
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * 技能详情展示
	 */
	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
		// Passes the tapped entity as a Parcelable along with the window title and showuser "1".
		// Any exception, such as a null activity, is swallowed.
		try {
			Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "1");
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}
}
