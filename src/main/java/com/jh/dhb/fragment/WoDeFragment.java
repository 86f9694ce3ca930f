/*
 * Builds the profile tab: a pull-to-refresh screen with the user's head photo, nickname and a
 * column of rows, each opening its own activity with a right-to-left slide. onCreate sets up the
 * preference store, database and host reference, and onCreateView loads the local UserInfo row
 * before wiring the views. The order there matters: setUpViews finds the views, initViews and
 * setBadge then use them. The assets badge is driven by TaskNewMsgCountEntity rows in the local
 * database and is cleared when the row is tapped. The notice row picks one of three screens from a
 * cached flag or, failing that, a server request.
 */
package com.jh.dhb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.AboutBbxAct;
import com.jh.dhb.activity.wode.AboutUsAct;
import com.jh.dhb.activity.wode.MarketAct;
import com.jh.dhb.activity.wode.MyAssetsAct;
import com.jh.dhb.activity.wode.MyFriendsAct;
import com.jh.dhb.activity.wode.MyProfileAct;
import com.jh.dhb.activity.wode.NoticeAct;
import com.jh.dhb.activity.wode.SettingsAct;
import com.jh.dhb.activity.wode.ZhimaAct;
import com.jh.dhb.activity.wode.bbx.BbxAuditAct;
import com.jh.dhb.activity.wode.bbx.MyBbxDetailAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.BadgeUtil;
import com.jh.dhb.utils.BadgeView;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * A single click listener serves every row; onClick dispatches on the clicked view's id.
 */
public class WoDeFragment extends BaseFragment implements android.view.View.OnClickListener{  
	
	/**
	 * Set in onCreate by casting the host activity; used only to ask the host to refresh its own
	 * badge after a count is cleared.
	 */
	private MainActivity mainActivity;
	private TextView tvMyAssetsBadge;
	/**
	 * Created over tvMyAssetsBadge in setUpViews and hidden at once; refreshBadge shows it only
	 * for a positive count.
	 */
	private BadgeView assetsBadge;
	private TextView tvUserName;
	private ImageView ivHeadPhoto;
	private LinearLayout llAssets,llMarket,llNotice,llZiMaXinYong,llAboutUs,llSetings,llMyFriends;
	private LinearLayout tvEditMyProfile;
	private SharePreferenceUtil sUtil;
	/**
	 * Local user row loaded in onCreateView; stays null when no row matches or the lookup throws,
	 * which initViews and bbxInit both allow for.
	 */
	private UserInfo userInfo;
	public static WoDeFragment newInstance() {  
	    return new WoDeFragment();  
	}  
	private DbUtils db;
	private View view;
	private PullToRefreshScrollView mPullRefreshScrollView;
	@Override    
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        // The "login" preference file supplies the user id, nickname and head photo path used
        // throughout.
        sUtil = new SharePreferenceUtil(getActivity(), "login");
        db = DHBDbUtils.getDb(getActivity());
        mainActivity = (MainActivity) getActivity();
    }    
	  
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
        view = inflater.inflate(R.layout.wode_fragment, null);
        
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview_wode);
        
        // Blanking the pull, refreshing and release labels on both the start and the end layouts
        // means pulling shows no text.
        ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");

        
		String userId = sUtil.getUserId();
		
    	try {
			// A DbException is only printed, so userInfo keeps whatever it held before, which is
			// null on a first creation.
			userInfo = db.findById(UserInfo.class, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}
        setUpViews();
        initViews();
        setBadge();
        return view;
    }  
    public void setUpViews() {  
    	tvUserName = (TextView) view.findViewById(R.id.username_wode);
		ivHeadPhoto = (ImageView) view.findViewById(R.id.head_photo_wode);
		llAssets = (LinearLayout) view.findViewById(R.id.assets_wode);
		llMarket = (LinearLayout) view.findViewById(R.id.market_wode);
		llNotice = (LinearLayout) view.findViewById(R.id.notice_wode);
		llZiMaXinYong = (LinearLayout) view.findViewById(R.id.zima_xinyong_wode);
		llAboutUs = (LinearLayout) view.findViewById(R.id.about_us_wode);
		llSetings = (LinearLayout) view.findViewById(R.id.settings_wode);
		llMyFriends = (LinearLayout) view.findViewById(R.id.my_friends_wode);
		
		tvMyAssetsBadge = (TextView) view.findViewById(R.id.myassets_badge_tv);
		// The badge starts with a count of 0 and is hidden straight after, so nothing shows until
		// _setBadge finds a count.
		assetsBadge = BadgeUtil.setCenterBadge(tvMyAssetsBadge, getActivity(), 0);
		assetsBadge.hide();
		tvEditMyProfile = (LinearLayout) view.findViewById(R.id.edit_my_profile_wode);
	}
	
	public void initViews(){
		// Starting from an empty string means a missing user row falls through to the default
		// head_photo drawable.
		String headPhotoUrl = "";
		if(Utils.isNotEmpty(userInfo)){
			headPhotoUrl = userInfo.getHeadPhotoUrl();
		}
    	if(Utils.isNotEmpty(headPhotoUrl)){
    		// A stored relative path is joined to the server_url string with a slash, so
    		// "img/a.jpg" becomes server_url + "/img/a.jpg".
    		ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"+headPhotoUrl, ivHeadPhoto,ImageOptions.getHeadPhotoLoadOption(10));
    	}else{
    		ivHeadPhoto.setImageResource(R.drawable.head_photo);
    	}
		llAssets.setOnClickListener(this);
		llMarket.setOnClickListener(this);
		llNotice.setOnClickListener(this);
		llZiMaXinYong.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);
		llSetings.setOnClickListener(this);
		llMyFriends.setOnClickListener(this);
		
		tvEditMyProfile.setOnClickListener(this);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only becoming visible triggers a badge refresh; hiding the tab leaves the badge as it
		// is.
		if (isVisibleToUser) {
			setBadge();
		}
	}

	/**
	 * Lets outside callers request the same delayed badge refresh.
	 */
	public void getMessage() {
		setBadge();
	}
	
	public void setBadge(){
		// Each call posts the runnable again with a one-second delay; calls are not merged, so
		// three quick calls run _setBadge three times.
		mBadgeHandler.postDelayed(mBadgeRunnable, 1000); 
	}
	//消息提示
	Handler mBadgeHandler = new Handler();
	Runnable mBadgeRunnable = new Runnable() {
	    @Override
	    public void run() {
	        _setBadge();
	    }
	};
	public void _setBadge() {
		try {
			// Selects the counts stored for this screen's activity type and the current user; each
			// row's taskId names the item it belongs to.
			List<TaskNewMsgCountEntity> newMsgList = db.findAll(Selector.from(TaskNewMsgCountEntity.class)
					  .where("activityType","=",ActivityType.WODEFRAGMENT.toString())
					  .and("userid","=",sUtil.getUserId()));
			
			// A null or empty result changes nothing, so the badge keeps its previous state.
			if(Utils.isNotEmpty(newMsgList)){
				for(int i=0;i<newMsgList.size();i++){
					TaskNewMsgCountEntity temp =newMsgList.get(i);
					String itemId = temp.getTaskId();
					int newMsgCount = temp.getNewMsgCount();
					
					refreshBadge(itemId, newMsgCount);
				}
			}
		} catch (Exception e) {
			// Any failure, from the query or from a view, is printed and swallowed, leaving the
			// badge untouched.
			e.printStackTrace();
		}
	}
	
	/**
	 * 清按钮提示
	 * @param itemId
	 */
	public void reduceNewMsgCount(String itemId){
		try {
			// Looks up the single count row for this screen, this user and the given item.
			TaskNewMsgCountEntity taskNewMsgCountEntity = db.findFirst(Selector.from(TaskNewMsgCountEntity.class)
					  .where("activityType","=",ActivityType.WODEFRAGMENT)
					  .and("userid","=",sUtil.getUserId())
					  .and("taskId","=",itemId));
			if(Utils.isNotEmpty(taskNewMsgCountEntity)){
				// Only the newMsgCount column is written back as 0; then the host refreshes its
				// badge and the local badge is hidden. With no matching row, nothing happens.
				taskNewMsgCountEntity.setNewMsgCount(0);
				db.update(taskNewMsgCountEntity,"newMsgCount");
				mainActivity.setBadge();
				refreshBadge(itemId, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void refreshBadge(String itemId,int newMsgCount){
		// Only the "myassets" item has a badge here; counts for any other id are ignored. A count
		// of 5 shows formatCount(5), and 0 or less hides it.
		if(itemId.equals("myassets")){
			if(newMsgCount>0){
				assetsBadge.setText(BadgeUtil.formatCount(newMsgCount));
				assetsBadge.show();
			}else{
				assetsBadge.hide();
			}
		}
	}
	
    @Override
    public void onResume() {
    	// The photo and nickname come from preferences rather than the database row, so a change
    	// saved there shows each time the tab resumes.
    	String headPhotoUrl = sUtil.getHeadPhotoUrl();
    	if(Utils.isNotEmpty(headPhotoUrl)){
    		ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"+headPhotoUrl, ivHeadPhoto,ImageOptions.getHeadPhotoLoadOption(10));
    	}else{
    		ivHeadPhoto.setImageResource(R.drawable.head_photo);
    	}
		tvUserName.setText(sUtil.getNickName());
    	super.onResume();
    }

	@Override
	public void onClick(View v) {
		// Rows whose id is not listed fall through to the default and do nothing; the notice row
		// is sent to bbxInit.
		switch (v.getId()) {
		case R.id.edit_my_profile_wode:
			myProfileInit();
			break;
		case R.id.my_friends_wode:
			friendsInit();
			break;
		case R.id.assets_wode:
			myAssetsInit();
			break;
		case R.id.market_wode:
			marketInit();
			break;
		case R.id.notice_wode:
			bbxInit();
			break;
		case R.id.zima_xinyong_wode:
			zhimaInit();
			break;
		case R.id.settings_wode:
			settingsInit();
			break;
		case R.id.about_us_wode:
			AboutUsInit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each screen-opening method follows the same steps: a "windowTitle" extra, startActivity,
	 * then the slide_right_in and slide_left_out transition on the host.
	 */
	public void myProfileInit(){
		Intent intent = new Intent(getActivity(), MyProfileAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "个人信息");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	public void myAssetsInit(){
		// The count is cleared before leaving, so the badge is already hidden when the user comes
		// back.
		reduceNewMsgCount("myassets");
		Intent intent = new Intent(getActivity(), MyAssetsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "我的资产");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void settingsInit(){
		Intent intent = new Intent(getActivity(), SettingsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void doRecharge(){
		Intent intent = new Intent(getActivity(), RechargeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		// The gold total comes from the cached user row loaded in onCreateView.
		bundle.putString("total_golds", String.valueOf(userInfo.getTotalGold()));
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void AboutUsInit(){
		Intent intent = new Intent(getActivity(), AboutUsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "关于我们");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void marketInit(){
		Intent intent = new Intent(getActivity(), MarketAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "商城");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void noticeInit(){
		Intent intent = new Intent(getActivity(), NoticeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "通知");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void bbxInit(){
		// A null user row is treated the same as a flag other than "1", which sends the decision
		// to the server.
		String isAbpp = userInfo == null ? null : userInfo.getIsAbpp();
		if("1".equals(isAbpp)){
			_bbxInit();
		}else{
			//再请求服务器，根据反馈判断，再去相应的页面
			getIsAbppFromServer();
		}
	}
	private void _bbxInit(){
		Intent intent = new Intent(getActivity(), MyBbxDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "通知");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void aboutBbx(){
		Intent intent = new Intent(getActivity(), AboutBbxAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void auditBbx(){
		Intent intent = new Intent(getActivity(), BbxAuditAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	private void getIsAbppFromServer() {
		// 10-second timeout, cached responses kept for 10 seconds, and no retries, so a failed
		// request goes straight to onFailure.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(10000L);
		hu.configRequestRetryCount(0);
		String userId = sUtil.getUserId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getIsAbpp");
		params.addQueryStringParameter("userId", userId);
		
		String baseUrl = getResources().getString(R.string.server_url);
		// The GET goes to server_url + "/mobile/wode.ered" with the reqCode and userId query
		// parameters.
		String url = baseUrl+"/mobile/wode.ered";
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
					// The expected body looks like
					// {"success":true,"isAbpp":{"is_abpp":"1","has_applyed":"0"}}. A missing key
					// throws a JSONException, which is caught below, and then no screen opens.
					Boolean success = jo.getBoolean("success");
					// When success is false, no screen opens and nothing is cached.
					if(success){
						JSONObject abppJo = jo.getJSONObject("isAbpp");
						if(Utils.isNotEmpty(abppJo)){
							String isAbpp = abppJo.getString("is_abpp");
							String hasApplyed = abppJo.getString("has_applyed");
							if("1".equals(isAbpp)){
								// The "1" is cached in the local user row, if there is one, so later
								// taps skip this request.
								if (userInfo != null) {
									userInfo.setIsAbpp(isAbpp);
									db.update(userInfo, "isAbpp");
								}
								
								_bbxInit();
							}else{
								//判断是否是申请过，如果是申请过，去待审页面，没申请，去申请页面
								int _hasApplyed = Integer.parseInt(hasApplyed);
								if(_hasApplyed>0){
									auditBbx();
								}else{
									aboutBbx();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure lands on the about screen, unless the fragment has left its activity.
				if (getActivity() != null) {
					aboutBbx();
				}
			}
		});
	}
	/**
	 * Unlike the other rows, this one passes a "homeTitle" extra instead of "windowTitle".
	 */
	public void friendsInit(){
		Intent intent = new Intent(getActivity(), MyFriendsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "我的");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	public void zhimaInit(){
		Intent intent = new Intent(getActivity(), ZhimaAct.class);
		Bundle bundle = new Bundle();
		// Opens the ZhimaAct screen with the same extras and transition as the other rows.
		bundle.putString("windowTitle", "芝麻信用");
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
}
