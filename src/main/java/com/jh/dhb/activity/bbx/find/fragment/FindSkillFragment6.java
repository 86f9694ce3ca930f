/*
 * Shows a pull-to-refresh, load-more list of skill entries under a flexible header image, starting
 * from a list held by the hosting FindSkillkAct. On creation it builds the list with a blank
 * header spacer and then posts an automatic refresh. The refresh and load-more listeners each wait
 * one second before sending a GET to the server's bbxskill endpoint. The first page replaces both
 * the local list and the activity's list, and later pages are appended using index as a page
 * counter. Scroll positions go back to the activity through updateFlexibleSpace, and tapping a row
 * opens a detail screen.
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

public class FindSkillFragment6 extends FlexibleSpaceWithImageBaseFragment<ObservableListView>{
	private View	view;
	private FindSkillkAct parentActivity;
	private Handler mHandler = new Handler();
	private ImprovedSwipeLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ObservableListView mListView;
	private FindSkillAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; a refresh clears and refills it, and load-more appends
	 * to its end.
	 */
	private LinkedList<BbxSkillEntity> mListDatas = new LinkedList<BbxSkillEntity>();
	
	private int pageSize = 0;
	/**
	 * Pages loaded so far. A refresh sets it to 1, so the next load-more asks for offset
	 * index*pageSize, e.g. 1*20 = 20.
	 */
	private int index = 0;
	private int offset = 1;
	/**
	 * Sort clause sent with every request; onCreateView sets it to visit count, descending.
	 */
	private String orderby = "";
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * parentActivity must be assigned before initListView, which reads the activity's skill list.
	 * initSwipeLayout runs last because the auto refresh it posts fills the adapter that
	 * initListView creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bbx_find_skill_fragment_flex, container, false);
		parentActivity = (FindSkillkAct)getActivity();
		pageSize = 20;
		orderby = "visitcount desc";
		initListView();
		initSwipeLayout();
		return view;
	}
	
	/**
	 * Puts the list content scrollY pixels down. Up to threshold, row 0 is shifted by the whole
	 * scrollY. Past it, scrollY is split into a row index and a remainder using the first visible
	 * child's height, e.g. 450 with 200px rows gives position 2, offset 50. Returns quietly when
	 * the view, list or first child is absent.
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

		int offset = scrollY;
		int position = 0;
		if (threshold < scrollY) {
			int baseHeight = child.getHeight();
			position = scrollY / baseHeight;
			offset = scrollY % baseHeight;
		}

		listView.setSelectionFromTop(position, -offset);
	}

	/**
	 * Moves the list background down by the header height minus scrollY, never below zero, so it
	 * starts under the image and rises with the content. With a 240px header, scrollY 100 gives
	 * 140 and scrollY 300 gives 0. The scroll is then passed to the activity if the fragment is
	 * still attached.
	 */
	@Override
	public void updateFlexibleSpace(int scrollY, View view) {
		int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		View listBackgroundView = view.findViewById(R.id.list_background);
		ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
		
		FindSkillkAct findAct = (FindSkillkAct)getActivity();
		if(findAct!=null){
			findAct.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
	}
	
	private void initSwipeLayout() {
		mSryt = (ImprovedSwipeLayout) view.findViewById(R.id.sryt_swipe_listview);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		mSryt.setColorSchemeColors(getResources().getColor(R.color.local_title_bg_color));
		// 手动刷新
		mSryt.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});

		// 设置下拉刷新以及上拉加载更多的监听器
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				// Each pull waits 1000 ms on mHandler before the request is sent; load-more below
				// uses the same delay.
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

	    // The header is an empty view as tall as the flexible image, so the first real row starts
	    // below the image. Making it clickable lets the spacer consume taps.
	    View headView = new View(getActivity());
	    final int headViewHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headViewHeight);
	    headView.setLayoutParams(lp);
	    headView.setClickable(true);
	    mListView.addHeaderView(headView);
	    
	    // Seeds the list with the activity's stored items, so they show before the automatic
	    // refresh returns.
	    mListDatas.addAll(parentActivity.getmSkillList6());
	    mAdapter = new FindSkillAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					// Only the remainder against the header height is applied, to row 0; e.g.
					// scrollY 500 with a 240px header gives an offset of 20.
					int offset = scrollY % headViewHeight;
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
				// Only taps whose view id is ll_parent open the detail screen; other ids do
				// nothing.
				switch(view.getId()){
					case R.id.ll_parent:
						bbxSkillDetail(item);
					break;
				}
			}
		});
		mListView.setScrollViewCallbacks(this);
		updateFlexibleSpace(0, view);
	}

	/**
	 * Always asks for offset 0. A successful, non-empty skillList resets index to 1, replaces the
	 * local list, updates the adapter and copies the items into the activity's list, then ends the
	 * refresh and enables load-more. An empty list, a false success flag or a parse error only
	 * ends the refresh.
	 */
	public void findBbxSkill(){
		try{
			// 10 s timeout, GET responses cached for 3 s, and no retries.
			HttpUtils hu = new HttpUtils(10*1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();	
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("offset", String.valueOf(0));
			params.addQueryStringParameter("orderby", orderby);
			String uri = getActivity().getResources().getString(R.string.server_url);
			String url = uri+"/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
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
				 			if(success){
				 				JSONArray ja = jo.getJSONArray("skillList");
				 				if(Utils.isNotEmpty(ja)){
				 					index = 1;
				 					// Cleared first because the first page replaces everything
				 					// loaded before.
				 					mListDatas.clear();
			 			    		for(int i=0;i<ja.length();i++) {
			 			    	           JSONObject sJo = (JSONObject)ja.opt(i);
			 			    	           String temp = sJo.toString();
			 			    	           BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
			 			    	           mListDatas.add(bbxSkill);
			 			    		} 
			 			    		mAdapter.updateListView(mListDatas);
					                
					                // The activity's list is kept equal to what this fragment
					                // shows, so initListView can seed from it next time.
					                parentActivity.getmSkillList6().clear();
			 			    		parentActivity.getmSkillList6().addAll(mListDatas); 
			 		                mSwipeRefreshHelper.refreshComplete();
			 				        mSwipeRefreshHelper.setLoadMoreEnable(true);
				 				}
				 			}
				 		}catch (Exception e) {
						}
				 		// 空页或失败时也结束刷新
				 		mSwipeRefreshHelper.refreshComplete();
				   }

				   @Override
				   public void onFailure(HttpException error, String msg) {
					   // A network failure stops the spinner and still enables load-more.
					   mSwipeRefreshHelper.refreshComplete();
				       mSwipeRefreshHelper.setLoadMoreEnable(true);
				   }
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Requests the page after the ones already loaded. A non-empty page is parsed entry by entry
	 * and appended with addLast. An empty page, a false success flag or a parse error ends the
	 * load with false. A network failure ends it with true and shows an error dialog.
	 */
	public void loadMoreBbxSkill() {
		try{
			HttpUtils hu = new HttpUtils(10*1000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();	
			params.addQueryStringParameter("reqCode", "findSkillDatas");
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			// With the default pageSize of 20 and index 3, this sends offset 60.
			params.addQueryStringParameter("offset", String.valueOf(index*pageSize));
			params.addQueryStringParameter("orderby", orderby);
			String uri = getResources().getString(R.string.server_url);
			String url = uri+"/mobile/bbxskill.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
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
				 			if(success){
				 				JSONArray ja = jo.getJSONArray("skillList");
				 				if(Utils.isNotEmpty(ja)){
				 					// index advances only when a non-empty page arrives.
				 					index=index+1;
			 			    		for(int i=0;i<ja.length();i++) {
			 			    	           JSONObject sJo = (JSONObject)ja.opt(i);
			 			    	           String temp = sJo.toString();
			 			    	           BbxSkillEntity bbxSkill = AliJsonHelper.parseJavaObject(temp, BbxSkillEntity.class);
			 			    	           mListDatas.addLast(bbxSkill);
			 			    		} 
			 			    		mAdapter.updateListView(mListDatas);
			 			    		mSwipeRefreshHelper.loadMoreComplete(true);
			 			    		// The early return keeps the loadMoreComplete(false) fallback
			 			    		// below from also running after a good page.
			 			    		return;
				 				}
				 			}
				 		}catch (Exception e) {
						}
				 		// 空页(没有更多数据)或失败：结束这次加载，刷新后才再加载
				 		mSwipeRefreshHelper.loadMoreComplete(false);
				   }

				   @Override
				   public void onFailure(HttpException error, String msg) {
					   mSwipeRefreshHelper.loadMoreComplete(true);
					   SweetAlertDialog dialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE);
					   dialog.setTitleText("出了点小问题").setContentText("网络连接失败！").setConfirmText("确定");
					   dialog.show();
				   }
			});
		}catch(Exception e){
		}
	}
	
 	/**
 	 * Passes a window title, showuser set to "1" and the entity as a Parcelable, then opens
 	 * BbxSkillDetailAct with a slide transition. Any exception is swallowed, so a failed launch
 	 * leaves the list unchanged.
 	 */
 	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity){
 	 	try{
 			Intent intent = new Intent(getActivity(),BbxSkillDetailAct.class);
 			Bundle bundle = new Bundle();
 			bundle.putString("windowTitle","\u670d\u52a1\u8be6\u60c5");
 			bundle.putString("showuser", "1");
 			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
 			intent.putExtras(bundle);
 			startActivity(intent);
 			getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
 	 	 }catch (Exception e) {
 		}
      }
}
