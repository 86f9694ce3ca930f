/*
 * Shows a pageable list of skill entries below a collapsible header image, fetched over HTTP and
 * opened in a detail screen on tap. onCreateView must set the paging and query fields before
 * initListView and initSwipeLayout, because the list is seeded from the parent activity's cached
 * list and the first refresh is started automatically. findBbxSkill replaces the shared list and
 * the parent's copy with page one; loadMoreBbxSkill appends later pages, using index to compute
 * the server offset. setScrollY and updateFlexibleSpace keep the list, its background and the
 * parent activity's header in step with scroll position.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class FindSkillFragment7 extends
		FlexibleSpaceWithImageBaseFragment<ObservableListView> {
	/**
	 * Set in onCreateView; it supplies the cached list that seeds this fragment and receives each
	 * refreshed first page.
	 */
	private FindSkillkAct parentActivity;

	/**
	 * Delays the network calls after a refresh or load-more gesture.
	 */
	private Handler mHandler = new Handler();

	private View view;

	private ObservableListView mListView;
	private FindSkillAdapter mAdapter;
	/**
	 * Backing list handed to the adapter, so both network callbacks edit it in place before
	 * calling updateListView.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();

	private ImprovedSwipeLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;

	/**
	 * Zero until onCreateView sets it to 20; both requests send it as the page size.
	 */
	private int pageSize = 0;
	/**
	 * Number of pages loaded so far: 0 before any data, reset to 1 by a non-empty refresh, raised
	 * by each non-empty load-more.
	 */
	private int index = 0;
	@SuppressWarnings("unused")
	private int offset = 1;

	/**
	 * Both are sent unchanged as query parameters; onCreateView fills them before any request is
	 * made.
	 */
	private String orderby = "";
	private String needpost = "";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex,
				container, false);
		parentActivity = (FindSkillkAct) getActivity();
		pageSize = 20;
		orderby = "skillid desc";
		needpost = "1";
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

		ObservableListView listView = (ObservableListView) view
				.findViewById(R.id.scroll);
		if (listView == null) {
			return;
		}

		// Splits scrollY into a row position and a pixel offset, using the first visible row's
		// height. Example: threshold 100, scrollY 250, row height 80 gives position 3, offset 10,
		// so row 3 is placed 10 px above the top. At or below the threshold the position stays 0
		// and the whole scrollY becomes the offset.
		View firstVisibleChild = listView.getChildAt(0);
		if (firstVisibleChild != null) {
			int position;
			int offset = scrollY;
			if (threshold < scrollY) {
				int baseHeight = firstVisibleChild.getHeight();
				position = scrollY / baseHeight;
				offset = scrollY % baseHeight;
			} else {
				position = 0;
			}
			listView.setSelectionFromTop(position, -offset);
		}
	}

	@Override
	public void updateFlexibleSpace(int scrollY, View view) {

		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(
				R.dimen.flexible_space_image_height);

		View listBackgroundView = view.findViewById(R.id.list_background);

		// The background follows the header image up but stops at the top. Example: image height
		// 240 and scrollY 100 give a translation of 140; scrollY 300 gives max(0, -60) = 0.
		ViewHelper.setTranslationY(listBackgroundView,
				Math.max(0, -scrollY + flexibleSpaceImageHeight));

		// 通知父界面滚动位置
		FindSkillkAct activity = (FindSkillkAct) getActivity();
		if (activity != null) {
			activity.onScrollChanged(scrollY,
					(ObservableListView) view.findViewById(R.id.scroll));
		}
	};

	/***
	 * 刷新
	 */
	private void initSwipeLayout() {
		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(
				R.color.local_title_bg_color));
		// Posted so autoRefresh runs once the layout is attached, which starts the first load
		// without a user gesture.
		mSryt.post(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				// Both gestures wait one second before sending the request.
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

	private void initListView() {
		mListView = (ObservableListView) view.findViewById(R.id.scroll);

		// Header row as tall as the header image, so the first list row starts just below the
		// image.
		View paddingView = new View(getActivity());
		final int flexibleSpaceImageHeight = getResources()
				.getDimensionPixelSize(R.dimen.flexible_space_image_height);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
		paddingView.setLayoutParams(lp);

		paddingView.setClickable(true);

		mListView.addHeaderView(paddingView);
		// Shows the parent's cached entries at once, before the automatic refresh returns.
		mListDatas.addAll(parentActivity.getmSkillList7());

		mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);

		mListView.setTouchInterceptionViewGroup((ViewGroup) view
				.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// Restores a saved scroll position. Example: ARG_SCROLL_Y 500 with an image height of 240
		// gives an offset of 20, so row 0 (the padding header) is shifted up 20 px once layout is
		// done.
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

		// Only taps on the ll_parent view open the detail screen; other views are ignored.
		mAdapter.setOnListItemClickListener(new FindSkillAdapter.OnListItemClickListener<BbxSkillEntity>() {
			@Override
			public void onItemClick(View v, BbxSkillEntity t) {
				switch (v.getId()) {
				case R.id.ll_parent:
					bbxSkillDetail(t);
					break;

				default:
					break;
				}
			}
		});

		mListView.setScrollViewCallbacks(this);
		updateFlexibleSpace(0, view);
	}

	// 加载数据
	public void findBbxSkill() {
		try {
			// Ten-second timeout, responses cached for three seconds, and no retries.
			HttpUtils hu = new HttpUtils(10 * 1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// A refresh always asks for the first page.
			params.addQueryStringParameter("offset", String.valueOf(0));
			params.addQueryStringParameter("needpost", needpost);
			params.addQueryStringParameter("orderby", orderby);
			String baseUrl = getActivity().getResources().getString(
					R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";

			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success == true) {
							JSONArray ja = jo.getJSONArray("skillList");
							// An empty or missing list leaves the shown data and index untouched;
							// only refreshComplete runs below.
							if (Utils.isNotEmpty(ja)) {
								index = 1;
								mListDatas.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp,
											BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								// Copies the new first page into the parent's list, which seeds
								// this fragment when it is recreated.
								parentActivity.getmSkillList7().clear();
								parentActivity.getmSkillList7().addAll(
										mListDatas);
								// 数据刷新完毕
								mSwipeRefreshHelper.refreshComplete();
								// 允许加载更多
								mSwipeRefreshHelper.setLoadMoreEnable(true);
							}
						}
					} catch (Exception e) {

					}
					// 空页或失败时也结束刷新
					mSwipeRefreshHelper.refreshComplete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// 数据刷新完毕
					mSwipeRefreshHelper.refreshComplete();
					// After a failed refresh, load-more stays enabled only if some page has loaded
					// before.
					mSwipeRefreshHelper.setLoadMoreEnable(index > 0);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多
	 */
	public void loadMoreBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10 * 1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// Skips the pages already loaded. Example: index 1 and pageSize 20 send offset 20;
			// after that page arrives index is 2 and the next offset is 40.
			params.addQueryStringParameter("offset",
					String.valueOf(index * pageSize));
			params.addQueryStringParameter("needpost", needpost);
			params.addQueryStringParameter("orderby", orderby);
			String baseUrl = getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success == true) {
							JSONArray ja = jo.getJSONArray("skillList");
							if (Utils.isNotEmpty(ja)) {
								// Advanced only when a non-empty page arrives.
								index++;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp,
											BbxSkillEntity.class);
									mListDatas.addLast(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								// 更多加载完毕
								mSwipeRefreshHelper.loadMoreComplete(true);
								// Returns so the success path does not fall through to
								// loadMoreComplete(false).
								return;
							}
						}
					} catch (Exception e) {
					}
					// 空页(没有更多数据)或失败：结束这次加载，刷新后才再加载
					mSwipeRefreshHelper.loadMoreComplete(false);
				}

				// A network failure ends the load with true and shows an error dialog; an empty
				// page or a parse error instead ends it with false, with no dialog.
				@Override
				public void onFailure(HttpException error, String msg) {
					// 更多加载完毕
					mSwipeRefreshHelper.loadMoreComplete(true);
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.ERROR_TYPE).setTitleText("出了点小问题")
							.setContentText("网络连接失败！").setConfirmText("确定").show();
				}

			});

		} catch (Exception e) {
		}
	}

	/**
	 * 跳到详情
	 */
	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
		// Passes the tapped entity as a Parcelable along with a fixed window title and a showuser
		// flag of "1", then applies a slide-in transition. Any exception is caught, so a failed
		// launch leaves the list as it is.
		try {
			Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "1");
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.animator.slide_right_in,
					R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}
}
