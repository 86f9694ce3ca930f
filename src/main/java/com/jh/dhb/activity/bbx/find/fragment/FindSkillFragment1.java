/*
 * Shows a pageable list of skill entries under a flexible-space header image, first filled from
 * the parent activity's cached list. On creation it builds the list with a spacer header as tall
 * as the image, then starts an automatic pull-to-refresh. Refresh and load-more each wait one
 * second and then send a GET to the same endpoint. Refresh asks for offset 0 and, when rows come
 * back, replaces both the local list and the parent's cached list; load-more asks for
 * index*pageSize and appends. Scroll changes move the background and are forwarded to the parent
 * activity, and tapping a row opens a detail screen.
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

public class FindSkillFragment1 extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {
	private View view;
	private ObservableListView mListView;
	private Handler mHandler = new Handler();
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ImprovedSwipeLayout mSryt;
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
	private FindSkillAdapter mAdapter;
	private FindSkillkAct parentActivity;
	/**
	 * Stays 0 until onCreateView sets it to 20; it is sent as the page size and also sets the
	 * load-more offset step.
	 */
	private int pageSize = 0;
	/**
	 * Number of pages held so far: a non-empty refresh sets it to 1 and each non-empty load-more
	 * adds one, so the next load-more offset is index*pageSize (20 after a refresh, 40 after one
	 * more page).
	 */
	private int index = 0;
	private int offset = 1;
    private String orderby = "";
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);
		// Must be set before initListView, which reads the parent's cached list through it.
		parentActivity = (FindSkillkAct) getActivity();
		// pageSize and orderby are set before initSwipeLayout because that method starts a
		// refresh, and the request reads both values.
		pageSize = 20;
        orderby ="skillid";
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
        ObservableListView listView = (ObservableListView)view.findViewById(R.id.scroll);
        if (listView == null) {
            return;
        }
        View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild != null) {
        	int newScrollY = scrollY;
        	int offset = 0;
            if (threshold < scrollY) {
                int baseHeight = firstVisibleChild.getHeight();
                offset = scrollY / baseHeight;
                newScrollY = scrollY % baseHeight;
            }
            listView.setSelectionFromTop(offset, -newScrollY);
        }
    }
	
	@Override
    public void updateFlexibleSpace(int scrollY, View view) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		View listBackgroundView = view.findViewById(R.id.list_background);
		// Slides the background down by the image height minus the scroll, never below 0: with an
		// image of 300, scroll 120 gives 180 and scroll 400 gives 0.
		ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
		FindSkillkAct parentActivity = (FindSkillkAct) getActivity();
		if (parentActivity != null) {
			parentActivity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
    }
	
	private void initSwipeLayout() {
		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		
		// post defers the auto-refresh to a later turn of the UI thread, so the refresh and
		// load-more listeners set below are already registered when it runs.
		mSryt.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});

		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				// The fetch starts one second after the pull, not at once.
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
		final int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		// A spacer header as tall as the image, so the first real row starts just below the image.
		View paddingView = new View(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				flexibleSpaceImageHeight);
		paddingView.setLayoutParams(lp);
		paddingView.setClickable(true);
		mListView.addHeaderView(paddingView);
		// Seeds the list from the parent's cache, so earlier rows show while the auto-refresh
		// runs.
		mListDatas.addAll(parentActivity.getmSkillList1());
		mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// Restores a saved scroll after the first layout. Only the remainder within the header is
		// applied: 450 with an image of 300 leaves row 0 shifted up 150. The background is then
		// positioned for the full saved value.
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
			public void onItemClick(View view,BbxSkillEntity item) {
				// Only taps on the view with id ll_parent open the detail screen; taps on any
				// other view id are ignored.
				switch (view.getId()) {
				case R.id.ll_parent:
					bbxSkillDetail(item);
					break;
				default:
					break;
				}
			}
		});
		
		mListView.setScrollViewCallbacks(this);
		updateFlexibleSpace(0, view);
	}
	
	/**
	 * Reloads the first page. The client times out after 10000 ms, cached responses expire after
	 * 3000 ms, and failed requests are not retried.
	 */
	public void findBbxSkill(){
		try {
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// Refresh always starts from offset 0, whatever page index has reached.
			params.addQueryStringParameter("offset", String.valueOf(0));
			params.addQueryStringParameter("orderby", orderby);
			String server_url = getActivity().getResources().getString(R.string.server_url);
			String url = server_url + "/mobile/bbxskill.ered";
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
							// An empty array or a false success flag leaves the list and index
							// untouched; only a non-empty page replaces the data.
							if (Utils.isNotEmpty(ja)) {
								index = 1;
								mListDatas.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								// Writes the fresh page back to the parent's cache, which
								// initListView reads to seed the list.
								parentActivity.getmSkillList1().clear();
								parentActivity.getmSkillList1().addAll(mListDatas);
								mSwipeRefreshHelper.refreshComplete();
								// Re-enables load-more after a good page, since a failed load-more
								// may have turned it off.
								mSwipeRefreshHelper.setLoadMoreEnable(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 空页或失败时也结束刷新
					mSwipeRefreshHelper.refreshComplete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					try {
						// An error while building or showing the dialog is swallowed, so the
						// refresh still completes below.
						SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
					    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					    sDialog.setContentText("网络连接失败！");
					    sDialog.setTitleText("出了点小问题");
					    sDialog.setConfirmText("确定");
					    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					    sDialog.setCanceledOnTouchOutside(true);
					    sDialog.show();
					} catch (Exception e) {}
					mSwipeRefreshHelper.refreshComplete();
					// On network failure refresh ends and load-more is switched back on, so the
					// user can still try the next page.
					mSwipeRefreshHelper.setLoadMoreEnable(true);
				}
			});
		} catch (Exception e) {}
	}
	
	public void loadMoreBbxSkill() {
		try {
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// Offset is index*pageSize: with index 1 and pageSize 20 the server is asked for rows
			// from 20.
			params.addQueryStringParameter("offset", String.valueOf(index*pageSize));
			params.addQueryStringParameter("orderby", orderby);
			String server_url = getResources().getString(R.string.server_url);
			String url = server_url + "/mobile/bbxskill.ered";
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
								// The page counter moves only when rows came back; an empty page
								// leaves it unchanged.
								index +=1;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
									// New rows are appended after the ones already shown, and the
									// adapter is then refreshed with the whole list.
									mListDatas.addLast(bbxSkill);
								}
								mAdapter.updateListView(mListDatas);
								// true keeps load-more available; the return skips the call below
								// that would turn it off.
								mSwipeRefreshHelper.loadMoreComplete(true);
								return;
							}
						}
					} catch (Exception e) {}
					// 空页(没有更多数据)或失败：结束这次加载，刷新后才再加载
					mSwipeRefreshHelper.loadMoreComplete(false);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure ends this load but leaves load-more on, unlike an empty
					// page, so the user can pull again to retry the same offset.
					mSwipeRefreshHelper.loadMoreComplete(true);
					try {
						SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
					    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					    sDialog.setContentText("网络连接失败！");
					    sDialog.setTitleText("出了点小问题");
					    sDialog.setConfirmText("确定");
					    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					    sDialog.setCanceledOnTouchOutside(true);
					    sDialog.show();
					} catch (Exception e2) {}
				}
			});
		} catch (Exception e) {}
	}
	
	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
		try {
			// Opens the detail screen with a fixed title, the showuser flag "1", and the tapped
			// entity passed as a Parcelable; any exception here is swallowed.
			Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser","1");
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			// Applies the slide transition for the screen just started.
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {}
	}

}
