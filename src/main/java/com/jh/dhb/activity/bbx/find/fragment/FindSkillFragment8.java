/*
 * Shows a pull-to-refresh, load-more list of skill entries fetched from the server, under a
 * flexible header with an image. onCreateView fixes the query settings, then builds the list and
 * the swipe layout; the swipe layout's automatic first refresh loads page one through
 * findBbxSkill. loadMoreBbxSkill then appends later pages, using index as the count of pages
 * loaded. The list starts as a copy of the parent activity's getmSkillList8 contents, and each
 * non-empty refresh writes its page back into that list. Scroll positions are passed on to the
 * parent activity through updateFlexibleSpace.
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

public class FindSkillFragment8 extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {

	private Handler mHandler = new Handler();
	private ObservableListView mListView;
	private FindSkillkAct parentActivity;
	
	private FindSkillAdapter mAdapter;
	/**
	 * Backs the adapter; refresh clears and refills it, and load-more appends to its end.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
	private ImprovedSwipeLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	

	/**
	 * Set to 20 in onCreateView; every request asks for this many rows.
	 */
	private int pageSize = 0;
	/**
	 * Number of pages loaded since the last non-empty refresh: 0 before any, 1 after a refresh,
	 * then one more per non-empty load-more page.
	 */
	private int index = 0;
	@SuppressWarnings("unused")
	private int offset = 1;
	
	/**
	 * Sent unchanged with every request; onCreateView sets them to "skillid desc" and "0".
	 */
	private String orderby="";
	private String needpost="";
	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);
		
		// Throws ClassCastException unless the host activity is a FindSkillkAct.
		parentActivity = (FindSkillkAct)getActivity();
		
		pageSize = 20;
		orderby = "skillid desc";
		needpost = "0";
		
		// initListView creates mAdapter, which the refresh and load-more callbacks later update.
		initListView();
		initSwipeLayout();
		
		return view;
	}

	@Override
	public void setScrollY(int scrollY, int threshold) {
		// Each null check below returns quietly, so a call before the view or its first row exists
		// does nothing.
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		ObservableListView scrollView = (ObservableListView) rootView.findViewById(R.id.scroll);
		if (scrollView == null) {
			return;
		}
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return;
		}
		// Past the threshold, scrollY is split into whole rows plus a remainder using the first
		// child's height. With height 100 and scrollY 250, row 2 is placed 50 px above the top.
		if (threshold < scrollY) {
			int baseHeight = child.getHeight();
			int position = scrollY / baseHeight;
			int offset = scrollY % baseHeight;
			scrollView.setSelectionFromTop(position, -offset);

		} else {
			scrollView.setSelectionFromTop(0, -scrollY);
		}
	}

	@Override
	public void updateFlexibleSpace(int scrollY, View view) {

        // Moves list_background up with the scroll until it reaches 0. With a 300 px header,
        // scrollY 100 gives 200 and scrollY 400 gives 0.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        View linearLayout = view.findViewById(R.id.list_background);

        //  when scroll down
        ViewHelper.setTranslationY(linearLayout, Math.max(0, -scrollY + headerHeight));
		// Null once the fragment is detached; the scroll is then not passed on.
		FindSkillkAct parentActivity = (FindSkillkAct) getActivity();
		if (parentActivity != null) {
			parentActivity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
		
	}
	
	/**
	 * 初始化刷新组件View
	 */
	private void initSwipeLayout(){
		mSryt = (ImprovedSwipeLayout)view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		
		// Posted so autoRefresh runs after the layout is attached; it fires onfresh, which fetches
		// the first page.
		mSryt.post(new Runnable() {
			
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {

			@Override
			public void onfresh() {
				// Both refresh and load-more start their request 1000 ms after the gesture.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//下拉刷新动作
						findBbxSkill();
					}				
				}, 1000);
			}	
		});
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener(){

		     @Override
		     public void loadMore() {
		    	 mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//上拉加载动作
							loadMoreBbxSkill();
						}				
					}, 1000);
		     }
		});
	}
	
	private void initListView(){
		
		mListView = (ObservableListView)view.findViewById(R.id.scroll);
		
        // これはパディングされたView
        View paddingView = new View(getActivity());
        // An empty clickable header as tall as the flexible image space, so the first real row
        // starts below the image.
        final int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                /** 给ListView添加高度 */
                headerHeight);

        paddingView.setLayoutParams(lp);

        // ListItemのピッタリ溢れを防ぐ
        paddingView.setClickable(true);
        
        /** 将设置的headview，添加到listview */
        mListView.addHeaderView(paddingView);
			
		// Starts with rows the parent activity already holds, so the list shows them before the
		// first refresh finishes.
		this.mListDatas.addAll(((FindSkillkAct)getActivity()).getmSkillList8());
		this.mAdapter = new FindSkillAdapter(getActivity(), this.mListDatas);
		this.mListView.setAdapter(mAdapter);

		// Touch interception goes to fragment_root, the view that holds the list.
		mListView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		// A saved scroll position is only reapplied within the header, at row 0. For example,
		// scrollY 350 with a 300 px header shifts the list up by 50 px.
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					int offset = scrollY % headerHeight;
					mListView.setSelectionFromTop(0, -offset);
				}
			});
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}
		
		// Only a tap on ll_parent opens the detail screen; other view ids are ignored.
		mAdapter.setOnListItemClickListener(new FindSkillAdapter.OnListItemClickListener<BbxSkillEntity>(){

			@Override
			public void onItemClick(View view, BbxSkillEntity item) {
				switch (view.getId()) {
					case R.id.ll_parent:{//到服务详情
						
						bbxSkillDetail(item);
						break;
					}
					default:
						break;
				}
			}
		});
		
		// The fragment receives the list's scroll callbacks.
		mListView.setScrollViewCallbacks(this);
		
		updateFlexibleSpace(0, view);
		
	}
	
	/**
	 * 发现有才
	 */
	public void findBbxSkill() {
		
		try {
			// 10-second timeout, 3-second cache expiry and no retries; load-more uses the same
			// settings.
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// A refresh always restarts at row 0, whatever index holds.
			params.addQueryStringParameter("offset", String.valueOf(0)); // 第一次查询，0,默认从0开始
			params.addQueryStringParameter("needpost", needpost);
			params.addQueryStringParameter("orderby", orderby);
			
			String baseUrl =  getActivity().getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";

			hu.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
				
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
							// An empty skillList leaves the current rows, the parent's list and
							// index unchanged.
							if (Utils.isNotEmpty(ja)) {
								// Resets paging, so the next load-more asks for offset pageSize.
								index = 1;
								mListDatas.clear();
								
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(
											temp, BbxSkillEntity.class);
									mListDatas.add(bbxSkill);
								}
								
								mAdapter.updateListView(mListDatas);
								
								// Keeps the parent activity's copy equal to the page just shown,
								// so a recreated fragment starts from it.
								parentActivity.getmSkillList8().clear();
								parentActivity.getmSkillList8().addAll(mListDatas);
								
								mSwipeRefreshHelper.refreshComplete();
								// Load-more is only switched on after a non-empty first page.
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
					// Ends the spinner; paging stays off until a first page has loaded.
					mSwipeRefreshHelper.refreshComplete();
					// index is 0 until any refresh has succeeded, so load-more stays disabled.
					mSwipeRefreshHelper.setLoadMoreEnable(index > 0);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载更多服务
	 */
	public void loadMoreBbxSkill() {
		
		try {
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// Skips the pages already loaded: with pageSize 20 and index 2, rows start at 40.
			params.addQueryStringParameter("offset", String.valueOf(index * pageSize));
			params.addQueryStringParameter("needpost", needpost);
			params.addQueryStringParameter("orderby", orderby);
			
			String baseUrl =  getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/bbxskill.ered";

			hu.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
				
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
						if (success){
							JSONArray ja = jo.getJSONArray("skillList");
							if (Utils.isNotEmpty(ja)) {
								
								// Advanced only when a page actually arrived.
								index++;
								
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sJo = (JSONObject) ja.opt(i);
									String temp = sJo.toString();
									BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(
											temp, BbxSkillEntity.class);
									// New rows go after the existing ones, in server order.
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

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure ends the load with true, unlike the false passed for an
					// empty page or a parse error.
					mSwipeRefreshHelper.loadMoreComplete(true);
				}
			});

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 到服务详情
	 * @param bbxSkillEntity
	 */
    private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity){
    	
    	try {	
	    	// Passes the tapped entity as a Parcelable, with a fixed title and showuser "1", to
	    	// the detail activity.
	    	Intent intent = new Intent(getActivity(), BbxSkillDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "1");
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);	
			startActivity(intent);
			
			// Slides the new screen in from the right; any exception while opening it is ignored.
			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out); // 动画效果
			
		} catch (Exception e) {
		
		}
    }

}
