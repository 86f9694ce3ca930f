/*
 * Shows a paged list of nearby users fetched from the server's nearby endpoint, with pull-down to
 * reload the first page and pull-up to append the next one. onCreate prepares preferences and the
 * database, then onCreateView builds the view and wires listeners, and the first load starts when
 * the fragment becomes visible with an empty list. All loaders share nearbyCustomerList, which
 * backs the adapter, and the page counter index. Each loader changes that list in place and then
 * calls notifyDataSetChanged and onRefreshComplete. Tapping an item opens its detail screen, and
 * the button opens an about screen.
 */
package com.jh.dhb.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.AboutBbxAct;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.adapter.NearByAdapter2;
import com.jh.dhb.adapter.NearByAdapter2.OnItemClickListener;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.DialogFactory;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.comparator.ChatingsComparator;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NearByFragment extends BaseFragment{
	private String TAG = NearByFragment.class.getSimpleName();
	private PullToRefreshRecyclerView mPtrListView;
	private RecyclerView mListView;
	private Button btnAboutBbx;
	
	private NearByAdapter2 mAdapter;
	private ChatingsComparator chatingsComparator;
	
	private View view;
	private RelativeLayout rlLoading;
	
	private SharePreferenceUtil sUtil;
	private String userId;
	
	public static NearByFragment newInstance() {
		return new NearByFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences named "login" supply the user id, latitude and longitude that every request
		// below sends.
		sUtil = new SharePreferenceUtil(getActivity(),"login");
		// The database must exist before onCreateView, because setUpView hands it to the adapter
		// and chatTaskInit queries it.
		db = DHBDbUtils.getDb(getActivity());
	}
	
  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view=inflater.inflate(R.layout.nearby_fragment, null);
		// The user id is read again each time the view is created, so a later login is picked up
		// when the view is rebuilt.
		userId = sUtil.getUserId();
		
		chatingsComparator = new ChatingsComparator();
		
		// setUpView must run before initViews, because initViews attaches listeners to the adapter
		// and the pull-to-refresh view that setUpView creates.
		setUpView();
		initViews();
		
		return view;
	}
	
	/**
	 * Created and shown by initTaskList, and dismissed by that request's success or failure
	 * callback.
	 */
	private Dialog dialog;
	private DbUtils db;
	/**
	 * 初始化控件
	 */
	private void setUpView() {
		mPtrListView = (PullToRefreshRecyclerView)view.findViewById(R.id.nearby_list);
		
		// The adapter gets nearbyCustomerList, and that field is never reassigned; every load
		// clears, fills or appends to the same object and then calls notifyDataSetChanged.
		mAdapter = new NearByAdapter2(nearbyCustomerList, getActivity(), db);
		mListView = mPtrListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		
		btnAboutBbx = (Button)view.findViewById(R.id.about_bbx);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); //列表视图
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false); //网格视图
		
		mListView.setLayoutManager(linearLayoutManager);
		
		//添加默认的动画效果
		mListView.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * 初始化事件
	 */
	private void initViews() {
		
		// BOTH enables both gestures: pulling down runs GetDataTaskPullFromTop and pulling up runs
		// GetDataTaskPullFromButtom.
		mPtrListView.setMode(Mode.BOTH);
		
		ILoadingLayout startLabels = mPtrListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("就快出来了...");// 刷新时
		startLabels.setReleaseLabel("放开我...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPtrListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("继续拉...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("马上就出来...");// 刷新时
		endLabels.setReleaseLabel("松手...");// 上拉达到一定距离时，显示的提示
		
		mPtrListView.setOnRefreshListener(new OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// The last-updated label shows the moment the pull fired, formatted with
				// abbreviated date and time.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A new task object is made for each pull, because an AsyncTask instance can be
				// executed only once.
				new GetDataTaskPullFromTop().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTaskPullFromButtom().execute();
			}
		});

		// Only short clicks open the detail screen; long clicks do nothing.
		mAdapter.setOnItemClickListener(new OnItemClickListener<NearByCustomerInfo>() {
			@Override
			public void onItemClick(View view,  NearByCustomerInfo data, boolean isLongClick) {
				//如果不是长按点击事件，就跳转
				if(!isLongClick){
					bbxDetailInit(data);
				}
			}
		});
		
		btnAboutBbx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aboutBbx();
			}
		});
	}
	
	/** 用户数据列表 */
	private LinkedList<NearByCustomerInfo> nearbyCustomerList = new LinkedList<NearByCustomerInfo>();
	/**
	 * Thirty users per page, sent as pageSize by all three loaders.
	 */
	private int pageSize = 30;
	/**
	 * Used as the offset by initTaskList and the pull-down task; nothing in this class reassigns
	 * it, so both always fetch the first page.
	 */
	private int offset = 0;
	/**
	 * Number of pages in the list. A full reload sets it to 1, and each non-empty pull-up adds
	 * one. The pull-up offset is index * pageSize, so after the first load it asks for offset 30,
	 * then 60.
	 */
	private int index = 0;
	/**
	 * 初始化附近的人数据
	 */
	public void initTaskList(){
		// The request dialog cannot be dismissed by tapping outside it; it stays up until
		// onSuccess or onFailure dismisses it.
		dialog = DialogFactory.creatRequestDialog(getActivity(), "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The 5000 passed to HttpUtils is the connection timeout in milliseconds; a cached GET
		// response to the same URL is reused for 5000 ms.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(5000);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("latitude", sUtil.getLatitude());
		params.addQueryStringParameter("longitude", sUtil.getLongitude());
		params.addQueryStringParameter("pageSize", pageSize+"");
		params.addQueryStringParameter("offset", offset+"");
		params.addQueryStringParameter("reqCode", "getBbx");
		
		String baseUrl = getResources().getString(R.string.server_url);
		String url = new StringBuilder(baseUrl).append("/mobile/nearby.ered").toString();
		hu.send(HttpRequest.HttpMethod.GET, url, params, 
			new RequestCallBack<String>() {
				@Override
				public void onStart() {}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try{
						JSONObject jo = JSON.parseObject(result);
						// If success is absent, unboxing it throws; the catch below swallows that
						// and the list keeps its previous contents.
						Boolean success = jo.getBoolean("success");
						List<NearByCustomerInfo> listFromHttp = new ArrayList<NearByCustomerInfo>();
						// When success is false, listFromHttp stays empty, yet the list is still
						// cleared below, so the screen ends up empty.
						if(success){
							JSONArray ja = jo.getJSONArray("customerList");
							if(Utils.isNotEmpty(ja)){
								for(int i = 0;i < ja.size();i++){
									JSONObject customerJo = (JSONObject) ja.get(i);
									// Each customer object is mapped to NearByCustomerInfo. Then
									// its skillList is replaced by a list of strings, each the
									// JSON text of one skill object.
									NearByCustomerInfo customerInfo = AliJsonHelper.parseJavaObject(customerJo.toJSONString(), NearByCustomerInfo.class);
									JSONArray skillList = customerJo.getJSONArray("skillList");
									if(Utils.isNotEmpty(skillList)){
										ArrayList<String> temp = new ArrayList<String>();
										for(int j = 0;j<skillList.size();j++){
											String skillStr;
											JSONObject skill = skillList.getJSONObject(j);
											skillStr = skill.toJSONString();
											temp.add(skillStr);
										}
										customerInfo.setSkillList(temp);
									}
									listFromHttp.add(customerInfo);
								}
							}
						}
						// The first page replaces the whole list, and index = 1 marks one page as
						// loaded for the next pull-up.
						nearbyCustomerList.clear();
						nearbyCustomerList.addAll(listFromHttp);
						mAdapter.notifyDataSetChanged();
						mPtrListView.onRefreshComplete();
						index = 1;
					}catch(Exception e){
					}finally {
						// The loading dialog is dismissed on every path through onSuccess, including
						// when parsing throws.
						dialog.dismiss();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure leaves the list as it was and only shows a toast.
					dialog.dismiss();
					Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A load starts only when the fragment is shown with an empty list. A load that returned
		// nothing leaves the list empty, so the next time the fragment is shown it fetches again.
		if (isVisibleToUser) {
			if(Utils.isEmpty(nearbyCustomerList)){
				initTaskList();
			}else{
				mAdapter.notifyDataSetChanged();
				mPtrListView.onRefreshComplete();
			}
		}
	}
	
	public void onMessageReceived(){
	}
	
	/**
	 * Runs the same first-page query as initTaskList, but synchronously on a background thread. It
	 * hands the parsed users to onPostExecute, which replaces the list.
	 */
	private class GetDataTaskPullFromTop extends AsyncTask<Void, Void, List<NearByCustomerInfo>> {
		@Override
		protected List<NearByCustomerInfo> doInBackground(Void... params) {
			List<NearByCustomerInfo> pullDownCustomerList = new ArrayList<NearByCustomerInfo>();
			
			try {
				// Sleeps one second before sending, so a pull-down refresh takes at least that
				// long. The cache expiry here is 1000 ms rather than 5000.
				Thread.sleep(1000);
				HttpUtils hu = new HttpUtils(5000);
				hu.configCurrentHttpCacheExpiry(1000);
				
				RequestParams httpParams = new RequestParams();
				httpParams.addQueryStringParameter("userId", userId);
				httpParams.addQueryStringParameter("latitude", sUtil.getLatitude());
				httpParams.addQueryStringParameter("longitude", sUtil.getLongitude());
				httpParams.addQueryStringParameter("pageSize", pageSize + "");
				httpParams.addQueryStringParameter("offset", offset + "");
				httpParams.addQueryStringParameter("reqCode", "getBbx");
				
				String baseUrl = getResources().getString(R.string.server_url);
				String url = new StringBuilder(baseUrl).append("/mobile/nearby.ered").toString();
				ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url, httpParams);
				String result = responseStream.readString();
				
				JSONObject jo = JSON.parseObject(result);
				Boolean success = jo.getBoolean("success");
				// A false success, an empty customerList or any exception returns the empty list,
				// which onPostExecute then uses to clear the screen.
				if(success){
					JSONArray ja = jo.getJSONArray("customerList");
					if(Utils.isNotEmpty(ja)){
						for(int i = 0;i < ja.size();i++){
							JSONObject customerJo = (JSONObject) ja.get(i);
							NearByCustomerInfo customerInfo = AliJsonHelper.parseJavaObject(customerJo.toJSONString(), NearByCustomerInfo.class);
							JSONArray skillList = customerJo.getJSONArray("skillList");
							if(Utils.isNotEmpty(skillList)){
								ArrayList<String> temp = new ArrayList<String>();
								for(int j = 0;j<skillList.size();j++){
									String skillStr;
									JSONObject skill = skillList.getJSONObject(j);
									skillStr = skill.toJSONString();
									temp.add(skillStr);
								}
								customerInfo.setSkillList(temp);
							}
							pullDownCustomerList.add(customerInfo);
						}
						return pullDownCustomerList;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				return pullDownCustomerList;
			}
			return pullDownCustomerList;
		}
		
		@Override
		protected void onPostExecute(List<NearByCustomerInfo> customerList) {
			// Runs on the UI thread. Unlike the pull-up task, it replaces the contents even when
			// the result is empty.
			nearbyCustomerList.clear();
			nearbyCustomerList.addAll(customerList);
			mAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			mPtrListView.onRefreshComplete();
			
			// Resets paging, so a later pull-up again starts at offset 30.
			index = 1;
			super.onPostExecute(customerList);
		}
	}
	
	/**
	 * Fetches the page after those already shown and appends it to the end of the list.
	 */
	private class GetDataTaskPullFromButtom extends AsyncTask<Void, Void, List<NearByCustomerInfo>> {
		/**
		 * Set only in doInBackground when an exception occurs, and read in onPostExecute to choose
		 * the error toast.
		 */
		private boolean failed = false;
		
		@Override
		protected List<NearByCustomerInfo> doInBackground(Void... params) {
			List<NearByCustomerInfo> pullUpCustomerList = new ArrayList<NearByCustomerInfo>();
			
			try{
				Thread.sleep(1000);
				HttpUtils hu = new HttpUtils(5000);
				hu.configCurrentHttpCacheExpiry(1000);
				
				RequestParams httpParams = new RequestParams();
				httpParams.addQueryStringParameter("userId", userId);
				httpParams.addQueryStringParameter("latitude", sUtil.getLatitude());
				httpParams.addQueryStringParameter("longitude", sUtil.getLongitude());
				httpParams.addQueryStringParameter("pageSize", pageSize + "");
				// The offset follows from pages already loaded: with index 2 and pageSize 30 it
				// requests users 60 to 89.
				httpParams.addQueryStringParameter("offset", index * pageSize + "");
				httpParams.addQueryStringParameter("reqCode", "getBbx");
				
				String baseUrl = getResources().getString(R.string.server_url);
				String url = new StringBuilder(baseUrl).append("/mobile/nearby.ered").toString();
				ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url, httpParams);
				String result = responseStream.readString();
				
				JSONObject jo = JSON.parseObject(result);
				Boolean success = jo.getBoolean("success");
				if(success){
					JSONArray ja = jo.getJSONArray("customerList");
					if(Utils.isNotEmpty(ja)){
						for(int i = 0;i < ja.size();i++){
							JSONObject customerJo = (JSONObject) ja.get(i);
							NearByCustomerInfo customerInfo = AliJsonHelper.parseJavaObject(customerJo.toJSONString(), NearByCustomerInfo.class);
							JSONArray skillList = customerJo.getJSONArray("skillList");
							if(Utils.isNotEmpty(skillList)){
								ArrayList<String> temp = new ArrayList<String>();
								for(int j = 0;j<skillList.size();j++){
									String skillStr;
									JSONObject skill = skillList.getJSONObject(j);
									skillStr = skill.toJSONString();
									temp.add(skillStr);
								}
								customerInfo.setSkillList(temp);
							}
							pullUpCustomerList.add(customerInfo);
						}
						return pullUpCustomerList;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				failed = true;
			}
			return pullUpCustomerList;
		}
		
		@Override
		protected void onPostExecute(List<NearByCustomerInfo> customerList) {
			// index moves only when a page brought users, so an empty or failed page is asked for
			// again at the same offset on the next pull-up.
			if(Utils.isNotEmpty(customerList)){
				for(int i = 0; i < customerList.size(); i++){
					nearbyCustomerList.addLast(customerList.get(i));
				}
				index++;
			}
			// getActivity is checked because the fragment may be detached by the time the
			// background work ends.
			if(failed && getActivity() != null){
				Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
			}
			
			// The adapter is notified and the spinner stopped on every outcome, so the pull-up
			// indicator always closes.
			mAdapter.notifyDataSetChanged();
			
			// Call onRefreshComplete when the list has been refreshed.
			mPtrListView.onRefreshComplete();
			super.onPostExecute(customerList);
		}
	}
	
	/**
	 * A Handler made at field initialisation is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	Handler mRefreshListHandler = new Handler();
	Runnable mRefreshListRunnable = new Runnable(){
		public void run() {
			
		}
	};

	public void refreshList(){
		// Posts mRefreshListRunnable to run 100 ms later on that handler's thread.
		mRefreshListHandler.postDelayed(mRefreshListRunnable, 100);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 打开与该用户的聊天页面
	 * 如果该用户是好友，优先使用备注名和好友头像
	 * @param customerInfo
	 * @throws DbException
	 */
	public void chatTaskInit(NearByCustomerInfo customerInfo) throws DbException {
		String customerId = customerInfo.getCustomerid();
		
		// Looks for a saved friend whose friendUserId equals this customer's id. A DbException
		// from the query propagates to the caller of chatTaskInit.
		FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", customerId));
		
		String chatingName;
		String imageUrl;
		
		if(Utils.isNotEmpty(friendEntity)){
			if(Utils.isEmpty(friendEntity.getRemarkName())) {
				chatingName = friendEntity.getFriendName();
			}else{
				chatingName = friendEntity.getRemarkName();
			}
			imageUrl = friendEntity.getHeadPhotoUrl();
		}else{
			chatingName = customerInfo.getCustomername();
			imageUrl = customerInfo.getHeadphotourl();
		}
		
		// The chat record names the other party, uses the current user from preferences as the
		// owner, and takes the current time as its creation time.
		ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1, sUtil.getUserId());
		chatingInfo.setImageUrl(imageUrl);
		chatingInfo.setReceiver(customerId);
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		
		Intent intent = new Intent(getActivity(),FriendChatAct.class);
		Bundle bundle = new Bundle();
		// The chat screen is opened with no unread-message count, and the chat record is passed as
		// a Parcelable.
		bundle.putInt("newMsgCount", 0);
		bundle.putParcelable("chatingInfo", chatingInfo);
		
		intent.putExtras(bundle);
		startActivity(intent);
		// overridePendingTransition has to follow startActivity so the slide animation applies to
		// this transition.
		this.getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	/**
	 * 跳转到该用户的详情页面
	 */
	public void bbxDetailInit(NearByCustomerInfo nearbyInfo) {
		Intent intent = new Intent(getActivity(),BbxDetailAct2.class);
		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);
		// The chosen user's info goes to BbxDetailAct2 as a Parcelable under "nearbyInfo".
		bundle.putParcelable("nearbyInfo", nearbyInfo);
		
		intent.putExtras(bundle);
		startActivity(intent);
		this.getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	public void aboutBbx() {
		// Opens AboutBbxAct with an empty bundle and the same slide-in animation as the other
		// screens.
		Intent intent = new Intent(getActivity(),AboutBbxAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		
		startActivity(intent);
		this.getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
}
