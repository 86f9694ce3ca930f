/*
 * Shows the profile of a nearby user, passed in as a NearByCustomerInfo, and lets the signed-in
 * user open a chat with them. onCreate reads the extra, opens the local database, binds the views,
 * fills them and then asks the server for the user's labels. The label response is stored in
 * keyWords and shown one second later by mShowLabelRunnable through mShowLabelHandler, replacing
 * the placeholder in the keyword flow. Starting a chat first syncs the local friend and customer
 * records, then launches FriendChatAct with a new ChatingsInfo.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.text.KeywordsFlow;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.utils.ActivityCollector;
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

import org.json.JSONObject;

public class BbxDetailAct extends BaseActivity implements View.OnClickListener{
	public static final String REMARK = "REMARK";
	public static final String POSITION = "POSITION";
	public static final int REMARKACTIVITY = 1;
	private Intent intent;
	private Bundle bundle;
	private Button btnBack;
	// footer：开始聊天  
	private Button btnBeginChat;
	private TextView tvFriendName;
	private TextView tvSignature;
	private TextView tvArea;
	private TextView tvSchoolName;
	private ImageView ivHeadPhoto;
	private ImageView ivSex;
	private LinearLayout llRemark;
	private TextView tvDistance;
	private SharePreferenceUtil sUtil;
	/**
	 * Profile of the user on screen, read once from the "nearbyInfo" extra; the view fill, the
	 * label request and the chat start all read it.
	 */
	private NearByCustomerInfo nearbyInfo;
	private DbUtils db;
	private int position;
	private KeywordsFlow keywordsFlow;
	/**
	 * Created when the activity is built, so it posts to the thread that created the activity; it
	 * delays the label refresh.
	 */
	Handler mShowLabelHandler = new Handler();
	/**
	 * Comma-separated label text written by the network callback and read later by
	 * mShowLabelRunnable.
	 */
	private String keyWords;
	private PullToRefreshScrollView mPullRefreshScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_detail_act);
		intent = getIntent();
		bundle = intent.getExtras();
		nearbyInfo = (NearByCustomerInfo) intent.getParcelableExtra("nearbyInfo");
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		ActivityCollector.addActivity(this);
		// Views must be bound before initView writes into them.
		setUpView();
		// A DbException from the friend lookup is only logged, leaving whatever fields were set
		// before it.
		try {
			initView();
		} catch (Exception e) {
			Log.d("", e.getMessage());
		}
		getCustomerBbxLabel();
		hidePullScroll();
		
		
	}
	
	private void setUpView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvFriendName = (TextView) findViewById(R.id.friend_name_bbx_detail);
		tvSignature = (TextView) findViewById(R.id.signature_bbx_detail);
		tvArea = (TextView) findViewById(R.id.area_bbx_detail);
		btnBeginChat = (Button) findViewById(R.id.begin_chat);
		tvSchoolName = (TextView) findViewById(R.id.school_name_bbx_detail);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_bbx_detail);
		llRemark = (LinearLayout) findViewById(R.id.remark_bbx_detail);
		ivSex = (ImageView) findViewById(R.id.bbx_sex);
		tvDistance = (TextView) findViewById(R.id.distance);
		llRemark.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnBeginChat.setOnClickListener(this);
		
		keywordsFlow = (KeywordsFlow) findViewById(R.id.bbx_label);
		keywordsFlow.setDuration(800l);
		keywordsFlow.setOnItemClickListener(this);
		// 添加
		keywordsFlow.setMax(10);
		keywordsFlow.setMaxTextSize(18);
		keywordsFlow.setMinTextSize(12);
		// Placeholder label shown until the server reply replaces it through mShowLabelRunnable.
		feedKeywordsFlow("加载中");
		keywordsFlow.go2Show(1);		
		
	}
	private void hidePullScroll() {
		// Blanks the pull, refreshing and release labels of both the top (true, false) and bottom
		// (false, true) loading layouts, so pulling shows no text.
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(""); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(""); // 刷新时
		startLabels.setReleaseLabel(""); // 下来达到一定距离时，显示的提示
		//底部label
		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(""); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(""); // 刷新时
		endLabels.setReleaseLabel(""); // 上拉达到一定距离时，显示的提示
	}
	private void initView() throws DbException {		
		// A relative path such as "p/1.jpg" is loaded from server_url + "/p/1.jpg"; an empty path
		// uses the bundled default photo.
		String headPhotoUrl = nearbyInfo.getHeadphotourl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"
					+ headPhotoUrl,
					ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(10));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		// Name precedence: a saved friend's remark name, else that friend's name, else the nearby
		// customer name.
		FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", nearbyInfo.getCustomerid()));
		String customerName;
		if(Utils.isNotEmpty(friendEntity)) {
			if(Utils.isEmpty(friendEntity.getRemarkName())) {
				customerName = friendEntity.getFriendName();
			} else {
				customerName = friendEntity.getRemarkName();
			}
		} else {
			customerName = nearbyInfo.getCustomername();
		}
		tvFriendName.setText(customerName);
		String signature = nearbyInfo.getSignature();
		if(Utils.isEmpty(signature)) {
			signature = "此人很懒，什么也没留下！";
		}
		tvSignature.setText(signature);
		String district = nearbyInfo.getProvince();
		String county = nearbyInfo.getCity();
		// Yields "Province City", "Province " with no city, or just the city; if both are empty
		// tvArea keeps its layout text.
		String area = ""; 
		if(Utils.isNotEmpty(district)) {
			area += (district+" "); 
		}
		if(Utils.isNotEmpty(county)) {
			area += county;
		}
		if(Utils.isNotEmpty(area)) {
			tvArea.setText(area);
		}
		String schoolName = nearbyInfo.getSchoolname();
		if(Utils.isNotEmpty(schoolName)) {
			tvSchoolName.setText(schoolName);
		}
		// A distance of "1.5" shows as "1.5km"; an empty one clears the field.
		String distance = nearbyInfo.getDistance();
		if(Utils.isNotEmpty(distance)) {
			tvDistance.setText(distance+"km");
		} else {
			tvDistance.setText("");
		}
		
		String Sex = nearbyInfo.getSex();
		// An empty sex or "男" shows the male icon; any other value shows the female icon.
		if(Utils.isEmpty(Sex) || Sex.equals("男")) {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		} else {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns RESULT_OK with an empty intent before closing with a slide animation.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);			
			break;
		case R.id.begin_chat:
			//进入聊天窗口
			try {
				// Any database exception here is swallowed, so the click then opens no chat.
				chatTaskInit(nearbyInfo);
			} catch(Exception e) {
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Resolves the chat name with the same precedence as initView, refreshes stored records, then
	 * starts FriendChatAct with a ChatingsInfo for the signed-in user and this receiver, with zero
	 * new messages.
	 */
	public void chatTaskInit(NearByCustomerInfo customerInfo) throws DbException {
		String chatingName;
		String customerId = customerInfo.getCustomerid();
		FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", customerId));
		if(Utils.isNotEmpty(friendEntity)) {
			if(Utils.isEmpty(friendEntity.getRemarkName())) {
				chatingName = friendEntity.getFriendName();
			} else {
				chatingName = friendEntity.getRemarkName();
			}
			// For a known friend only the headPhotoUrl column is rewritten with the nearby
			// profile's photo.
			friendEntity.setHeadPhotoUrl(customerInfo.getHeadphotourl());
			db.update(friendEntity, "headPhotoUrl");
		} else {
			chatingName = customerInfo.getCustomername();
			String headPhotoUrl = customerInfo.getHeadphotourl();
		}
		// Upsert: an existing CustomerInfo has just its name and photo columns updated; otherwise
		// a new row is saved.
		CustomerInfo temp = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", customerId));
		if(Utils.isNotEmpty(temp)) {
			temp.setCustomerName(customerInfo.getCustomername());
			temp.setHeadPhotoUrl(customerInfo.getHeadphotourl());
			db.update(temp, "customerName","headPhotoUrl");
		} else {
			CustomerInfo cInfo = new CustomerInfo(customerInfo.getCustomerid(), customerInfo.getCustomername(), customerInfo.getHeadphotourl());
			db.save(cInfo);
		}
		// The creation time is stamped now, and the receiver is the profile's customer id.
		ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1, sUtil.getUserId());
		chatingInfo.setReceiver(customerId);
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		Intent intent = new Intent(this,FriendChatAct.class);
		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);
		bundle.putParcelable("chatingInfo", chatingInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	  *  Feeds the comma-separated labels into the keyword flow
	  */
	private void feedKeywordsFlow(String bbxLabelDesc) {
		// "a,b" feeds "a" then "b"; a null or empty text feeds nothing, so an old flow is left as
		// is.
		if (Utils.isNotEmpty(bbxLabelDesc)) {
			String[] bbxLabels = bbxLabelDesc.split(",");
			for (int i = 0; i < bbxLabels.length; i++) {
				keywordsFlow.feedKeyword(bbxLabels[i]);
			}
		}
	}
	/**
     * 获取目标客户的约伴标签
     */
    private void getCustomerBbxLabel() {
		// A 10000 ms timeout and no retries, so one failed attempt ends the request.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(10000);// 设置10s内直接使用缓存，不再获取新数据
		hu.configRequestRetryCount(0);//设置重试次数为0，不重试
		String userId = sUtil.getUserId();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getBbxLabel");
		// The query carries the viewed user's id, not the signed-in user's, to fetch that user's
		// labels.
		params.addQueryStringParameter("userId", nearbyInfo.getCustomerid());
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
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
					// Only a reply with success true changes the labels; a false flag, failure or
					// parse error leaves the placeholder showing.
					if(success) {
						String bbxLabelNames = jo.getString("bbx_label_desc");
						if (Utils.isNotEmpty(bbxLabelNames)) {
							// 更新界面						
							keyWords = bbxLabelNames;
							// Shown after a one-second delay rather than directly from the
							// callback.
							mShowLabelHandler.postDelayed(mShowLabelRunnable, 1000);
						}else{
							// Fallback text when the user has no labels.
							keyWords = "对方没有设置标签";
							mShowLabelHandler.postDelayed(mShowLabelRunnable, 1000);
						}
					} 
				} catch(Exception e) {
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * Runs on the handler's thread: clears the current keywords, feeds keyWords and replays the
	 * flow animation.
	 */
	Runnable mShowLabelRunnable = new Runnable() {

		@Override
		public void run() {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keyWords);
			keywordsFlow.go2Show(1);

		}

	};
	
}
