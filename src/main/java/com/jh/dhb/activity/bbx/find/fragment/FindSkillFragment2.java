/*
 * Fragment that shows a paged list of skill entries under a flexible header image and keeps that
 * image in step with the list's scroll. The list is first filled from the parent activity's shared
 * skill list. An automatic refresh then fetches the first page from the server and writes it back
 * to that shared list. Load-more appends further pages at offset index * pageSize. setScrollY and
 * updateFlexibleSpace turn a shared scroll value into a list position and a background offset, and
 * pass the scroll on to the parent. Tapping an item opens its detail screen.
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

/**
 * Scrollable list fragment whose scroll callbacks come from the flexible-space base class; it must
 * be hosted in a FindSkillkAct.
 */
public class FindSkillFragment2 extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {
	private FindSkillkAct parentActivity;//父Activity

	private Handler mHandler = new Handler();
	private View view;//根节点View
	private ImprovedSwipeLayout mSryt;// 上下拉
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ObservableListView mListView;// listview
	private FindSkillAdapter mAdapter;
	/**
	 * Backing rows, passed to the adapter at creation and again on each updateListView; a refresh
	 * replaces them and load-more appends to them.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
	/**
	 * Set to 20 in onCreateView, before any request can run.
	 */
	private int pageSize = 0;// 一页多少条信息
	/**
	 * Pages held so far: a refresh sets it to 1, so the next load-more asks for offset 20, and
	 * after that page it becomes 2 and the next offset is 40.
	 */
	private int index = 0;// 当前多少页
	private int offset = 1;
	private String orderby = "";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);

		// The cast fails unless the host is a FindSkillkAct; it must come before initListView,
		// which reads the parent's list.
		parentActivity = ((FindSkillkAct) getActivity());
		pageSize = 20;
		orderby = "skillid desc";
		// 初始化listview视图
		initListView();
		// 初始化上下拉控件
		initSwipeLayout();
		return view;
	}

	@Override
	public void setScrollY(int scrollY, int threshold) {
		// getView is null before the view exists or after it is destroyed, so the scroll request
		// is dropped.
		View view = getView();
		if (view == null) {
			return;
		}

		ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
		if (listView == null) {
			return;
		}
		// With no rows laid out there is nothing to measure, so nothing moves.
		View firstVisibleChild = listView.getChildAt(0);
		if (firstVisibleChild != null) {
			int offset = scrollY;
			int position = 0;
			// Past the threshold every row is taken to be as tall as the first visible child: with
			// scrollY 250 and height 100, position becomes 2 and offset 50; otherwise row 0 is
			// shifted up by the whole scrollY.
			if (threshold < scrollY) {
				int baseHeight = firstVisibleChild.getHeight();
				position = scrollY / baseHeight;
				offset = scrollY % baseHeight;
			}
			listView.setSelectionFromTop(position, -offset);
		}
	}

	@Override
	public void updateFlexibleSpace(int scrollY, View view) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		View listBackgroundView = view.findViewById(R.id.list_background);
		// The background follows the image's bottom edge and stops at the top: with an image
		// height of 300, scrollY 120 gives 180 and scrollY 400 gives 0.
		ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));

		// 通知父Activity滚动位置
		FindSkillkAct parentActivity = (FindSkillkAct) getActivity();
		if (parentActivity != null) {
			parentActivity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
	}

	/******************************************* 初始化上下拉滚动条 ****************************************************/
	private void initSwipeLayout() {

		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);

		// 加载数据视图
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		// 设置刷新转动的颜色
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		// 预加载数据
		mSryt.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});
		// 加载数据监听
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {

			@Override
			public void onfresh() {
				// Both refresh and load-more wait one second on the main-thread handler before
				// sending the request.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						findBbxSkill();
					}
				}, 1000L);
			}
		});
		// 加载更多数据监听
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						loadMoreBbxSkill();
					}
				}, 1000L);
			}
		});
	}

	/**
	 * 初始化listview数据
	 */
	private void initListView() {

		mListView = (ObservableListView) view.findViewById(R.id.scroll);

		// Header spacer as tall as the image, so the first real row starts just below the image.
		View paddingView = new View(getActivity());
		final int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
		paddingView.setLayoutParams(lp);
		paddingView.setClickable(true);

		//在listview开始添加一个view
		mListView.addHeaderView(paddingView);

		// Rows fetched earlier are shown at once, before the automatic refresh replaces them.
		mListDatas.addAll(parentActivity.getmSkillList2());// 将父Activity中的数据复制给当前Fragment
		// 初始化adapter
		mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// When a scroll position is passed in, it is reapplied after the first layout: with
		// scrollY 350 and image height 300, the header is shifted up by 50.
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					int offset = scrollY % flexibleSpaceImageHeight;
					mListView.setSelectionFromTop(0, -offset);
				}
			});
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}

		mAdapter.setOnListItemClickListener(new FindSkillAdapter.OnListItemClickListener<BbxSkillEntity>() {
			@Override
			public void onItemClick(View view, BbxSkillEntity item) {
				// Only taps on R.id.ll_parent open details; other view ids are ignored.
				switch (view.getId()) {
					case R.id.ll_parent:
						//服务详情
						bbxSkillDetail(item);
						break;
				}
			}
		});


		mListView.setScrollViewCallbacks(this);
		updateFlexibleSpace(0, view);

	}

	/**
	 * 查询服务发布信息
	 */
	public void findBbxSkill() {

		try {
			// Ten-second connection timeout, no retry, and a three-second cache, so the same GET
			// sent again within three seconds may be answered from the cache.
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3 * 1000L); // 设置缓存3秒钟
			hu.configRequestRetryCount(0);// 不重试

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// A refresh always asks for the first page.
			params.addQueryStringParameter("offset", String.valueOf(0));
			params.addQueryStringParameter("orderby", orderby);

			// If the fragment is detached, getActivity is null and the outer catch ends the call
			// without a request.
			String baseUrl = getActivity().getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success) {
							JSONArray ja = jo.getJSONArray("skillList");
							// Only a non-empty page replaces the rows; an empty or failed reply
							// leaves the current rows and index untouched.
							if (Utils.isNotEmpty(ja)) {
								index = 1;
								mListDatas.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								//刷新适配器
								mAdapter.updateListView(mListDatas);
								// Copies the new first page into the parent's shared list, so a
								// fragment created later starts with it.
								parentActivity.getmSkillList2().clear();
								parentActivity.getmSkillList2().addAll(mListDatas);
								mSwipeRefreshHelper.refreshComplete();
								// Load-more is switched back on after every refresh outcome,
								// undoing a false passed to loadMoreComplete by an earlier empty
								// page.
								mSwipeRefreshHelper.setLoadMoreEnable(true);
								return;
							}
						}
					} catch (Exception e) {
					}
					// 无数据或解析失败时结束刷新状态
					mSwipeRefreshHelper.refreshComplete();
					mSwipeRefreshHelper.setLoadMoreEnable(true);
				}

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


	public void loadMoreBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3 * 1000L); // 设置缓存3秒钟
			hu.configRequestRetryCount(0);// 不重试

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");//查询服务发布信息
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));//一页多少数据
			// Offset counts rows already loaded, as index pages of pageSize rows each.
			params.addQueryStringParameter("offset", String.valueOf(index * pageSize));//起始偏移量
			params.addQueryStringParameter("orderby", orderby);//排序条件

			String baseUrl = getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success) {
							JSONArray ja = jo.getJSONArray("skillList");
							if (Utils.isNotEmpty(ja)) {
								// index grows only when a page actually arrived, so a failed page
								// is requested again at the same offset.
								++index;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									// New rows go after the existing ones, keeping the server's
									// ordering.
									mListDatas.addLast(bbxSkill);
								}
								//刷新适配器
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

				@Override
				public void onFailure(HttpException error, String msg) {
					// Unlike an empty page, a network failure keeps load-more available so it can
					// be tried again.
					mSwipeRefreshHelper.loadMoreComplete(true);
				}
			});

		} catch (Exception e) {
		}
	}


	/**
	 * 跳转至服务详情
	 */
	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {

		try {

			// The detail screen gets a title, the showuser flag "1" and the entity as a
			// Parcelable, so BbxSkillEntity must implement Parcelable.
			Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);

			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "1");//是否显示用户信息
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			// Swaps the default transition for a slide; it must follow startActivity to take
			// effect.
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {
		}

	}
}
