/*
 * Shows the details of one skill listing and lets the viewer contact or buy from its seller.
 * onCreate first reads the passed BbxSkillEntity and the showuser flag, then binds views, then
 * fills them from the entity. It then asks the server for the skill's grade, sales count and
 * review count, and overwrites those widgets when the reply arrives. Clicks open the seller's
 * detail screen, a chat with the seller, or the order screen; each gets seller data from the same
 * entity.
 */
package com.jh.dhb.activity.bbx.skill;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.org.dhb.frame.widget.button.FlexibleRatingBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.bbx.BuySkillAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.wode.bbx.adapter.SkillImageBigAdapter;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.chatutil.ChatUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.king.photo.util.NoScrollGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class BbxSkillDetailAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key the caller sets to "1" to show the seller block (llBbxDetail); any other value
	 * hides it.
	 */
	public static final String SHOWUSER = "showuser";
	public static final String SHOW_USER_TRUE = "1";
	public static final String SHOW_USER_FALSE = "0";
	public static final int CHOOSE_ADDRESS = 1;
	private Button btnBack;
	private NoScrollGridView gvSkillImage;
	private SkillImageBigAdapter pAdapter;

	private SharePreferenceUtil sUtil;
	private String userId;
	private String showUser;

	private LinearLayout llBbxDetail;

	private TextView tvSkillPriceBottom;
	private TextView tvSkillPrice;
	private TextView tvSkillTitle;
	private FlexibleRatingBar rbBbxGrade;
	private TextView tvSkillDetail;
	private ImageView ivHeadPhoto;
	private TextView tvBbxName;
	private ImageView ivSex;
	private TextView tvSalesCount;
	private TextView tvEvaCount;
	private TextView tvBbxGrade;
	// 底部两个功能按钮

	private TextView tvBeginChat;
	private TextView tvBuyNow;
	private DbUtils db;
	private Intent intent;
	private Bundle bundle;
	private BbxSkillEntity bbxSkillEntity;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;

	/**
	 * The runnable refreshes the image grid adapter, which initView assigns only when at least one
	 * image URL exists.
	 */
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			pAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbx_skill_detail_act);

		// The current user's id is read from the "login" preferences and sent as customerid in
		// both the visit request and the chat setup.
		sUtil = new SharePreferenceUtil(this, "login");
		userId = sUtil.getUserId();
		db = DHBDbUtils.getDb(this);
		// Order matters: getData must fill bbxSkillEntity and showUser before initView and
		// visitBbxSkill read them, and setUpView must find the views before initView uses them.
		getData();
		setUpView();
		// An exception from initView is only logged, so the visit request and label hiding still
		// run.
		try {
			initView();
		} catch (Exception e) {
			Log.d("", e.getMessage());
		}
		visitBbxSkill();
		hidePullScroll();

	}

	private void getData() {
		intent = getIntent();
		bundle = intent.getExtras();
		// The entity comes as a Parcelable extra, while showUser is read from the extras bundle;
		// the intent must carry both.
		bbxSkillEntity = intent.getParcelableExtra("bbxSkillEntity");
		this.showUser = bundle.getString(SHOWUSER);
	}

	private void setUpView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		llBbxDetail = (LinearLayout) findViewById(R.id.bbx_detail);
		// 图片
		gvSkillImage = (NoScrollGridView) findViewById(R.id.bbx_skill_image_grid);

		tvSkillPriceBottom = (TextView) findViewById(R.id.skill_price_bottom);
		tvSkillPrice = (TextView) findViewById(R.id.skill_price);
		tvSkillTitle = (TextView) findViewById(R.id.skill_title);
		tvSkillDetail = (TextView) findViewById(R.id.skill_detail);

		rbBbxGrade = (FlexibleRatingBar) findViewById(R.id.bbx_grade);
		tvBbxGrade = (TextView) findViewById(R.id.tv_bbx_grade);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo);
		tvBbxName = (TextView) findViewById(R.id.bbx_name);
		ivSex = (ImageView) findViewById(R.id.sex);

		tvSalesCount = (TextView) findViewById(R.id.sales_count);
		tvEvaCount = (TextView) findViewById(R.id.eva_count);

		tvBeginChat = (TextView) findViewById(R.id.begin_chat);
		tvBuyNow = (TextView) findViewById(R.id.buy_now);
	}

	private void initView() throws DbException {
		btnBack.setOnClickListener(this);
		tvBeginChat.setOnClickListener(this);
		tvBuyNow.setOnClickListener(this);
		llBbxDetail.setOnClickListener(this);
		// Any value other than SHOW_USER_TRUE, such as "0", hides the seller block so it takes no
		// space.
		if(showUser.equals(SHOW_USER_TRUE)){
			llBbxDetail.setVisibility(View.VISIBLE);
		}else{
			llBbxDetail.setVisibility(View.GONE);
		}
		tvSkillTitle.setText(bbxSkillEntity.getSkilltitle());
		tvSkillPrice.setText(bbxSkillEntity.formatPrice());
		tvSkillDetail.setText(bbxSkillEntity.getSkilldetail());

		tvSkillPriceBottom.setText(bbxSkillEntity.formatPrice());

		// Shows a grade of 4.5 until visitBbxSkill's reply sets the real grade.
		rbBbxGrade.setRating((float) 4.5);
		tvBbxGrade.setText("4.5");

		tvBbxName.setText(bbxSkillEntity.getCustomername());
		String headPhotoUrl = bbxSkillEntity.getHeadphotourl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			// The stored head photo path is relative, so it is joined to the server URL with a
			// slash, e.g. "img/a.jpg" becomes server_url + "/img/a.jpg".
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(100));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		String sex = bbxSkillEntity.getSex();
		// Only a non-empty value other than "男" shows the female icon; null, empty or "男" all show
		// the male icon.
		if (!Utils.isEmpty(sex) && (!sex.equals("男"))) {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		} else {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		}
		/**
		 * 照片放入到NoScrollGrid
		 */
		ArrayList<String> urlList = new ArrayList<String>();
		// Up to three image URLs are collected in order and empty ones are skipped, so an entity
		// with only image 1 and 3 gives a two-cell grid.
		if (Utils.isNotEmpty(bbxSkillEntity.getImageurl1())) {

			urlList.add(bbxSkillEntity.getImageurl1());
		}
		if (Utils.isNotEmpty(bbxSkillEntity.getImageurl2())) {

			urlList.add(bbxSkillEntity.getImageurl2());
		}
		if (Utils.isNotEmpty(bbxSkillEntity.getImageurl3())) {

			urlList.add(bbxSkillEntity.getImageurl3());
		}
		/**
		 * 照片放入到NoScrollGrid
		 */
		if (Utils.isNotEmpty(urlList)) {
			gvSkillImage.setVisibility(View.VISIBLE);
			// A fully transparent selector removes the highlight when a grid cell is pressed.
			gvSkillImage.setSelector(new ColorDrawable(0));

			pAdapter = new SkillImageBigAdapter(this, urlList);
			gvSkillImage.setAdapter(pAdapter);
		} else {
			// With no images the grid is hidden rather than left empty.
			gvSkillImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏ScrollView PullToRefresh的提示文字
	 */
	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// The proxy for (true, false) covers the pull-down header and (false, true) covers the
		// pull-up footer; blanking all three labels on each leaves the pull gesture with no text.
		ILoadingLayout startLabels1 = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels1.setPullLabel("");
		startLabels1.setRefreshingLabel("");
		startLabels1.setReleaseLabel("");
		ILoadingLayout endLabels1 = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		endLabels1.setPullLabel("");
		endLabels1.setRefreshingLabel("");
		endLabels1.setReleaseLabel("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.bbx_detail:// 点击商家头像进入详情
			bbxDetailInit();
			break;
		case R.id.begin_chat:// 开始聊天
			beginChat();
			break;
		case R.id.buy_now:
			buyNow();// 提交订单
			break;
		}
	}

	private void back() {
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty intent, so the caller gets a result but no data.
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
	}

	/**
	 * 访问技能时，同时加载出销量评价等级评价数
	 */
	public void visitBbxSkill() {
		try {
			// 10000 ms timeout, results cached for 3000 ms, and no retries, so a failed request
			// simply leaves the default grade and counts shown.
			HttpUtils hu = new HttpUtils(10000);
			hu.configCurrentHttpCacheExpiry(3 * 1000);
			// 设置请求失败时（无链接）的重试次数
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			// The server picks the action from reqCode; skillid names the skill being visited and
			// customerid the viewer.
			params.addQueryStringParameter("reqCode", "visitBbxSkill");
			params.addQueryStringParameter("skillid", bbxSkillEntity.getSkillid());
			params.addQueryStringParameter("customerid", sUtil.getUserId());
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
						// Only a reply with success true and a skillLevel object updates the
						// screen; a missing key or unparsable grade throws and is printed, leaving
						// earlier values.
						JSONObject jo = new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						if (success) {

							JSONObject skillLevel = jo.getJSONObject("skillLevel");

							if (Utils.isNotEmpty(skillLevel)) {
								String grade = skillLevel.getString("skillgrade");
								// The grade string sets both the bar and the label, e.g. "3.5"
								// gives a rating of 3.5f and the text "3.5".
								rbBbxGrade.setRating(Float.parseFloat(grade));
								tvBbxGrade.setText(grade);
								// Counts are shown with their labels, e.g. salescount "12" becomes
								// "销量 12" and evacount "5" becomes "5 人评价".
								tvSalesCount.setText("销量 " + skillLevel.getString("salescount"));
								tvEvaCount.setText(skillLevel.getString("evacount") + " 人评价");
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * buy now click action
	 */
	private void buyNow() {
		// The order screen gets the whole entity plus the seller's photo, sex, name and id as
		// separate extras.
		Intent intent = new Intent(BbxSkillDetailAct.this, BuySkillAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "提交订单");
		bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
		bundle.putString("headPhotoUrl", bbxSkillEntity.getHeadphotourl());
		bundle.putString("sex", bbxSkillEntity.getSex());
		bundle.putString("customername", bbxSkillEntity.getCustomername());
		bundle.putString("customerid", bbxSkillEntity.getCustomerid());
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	public void beginChat() {
		try {
			// ChatUtil builds the chat record from the seller's id, name and photo, the local
			// database and the current user id.
			ChatingsInfo chatingInfo = ChatUtil.beginChat(bbxSkillEntity.getCustomerid(), bbxSkillEntity.getCustomername(), bbxSkillEntity.getHeadphotourl(), db, sUtil.getUserId());
			Intent intent = new Intent(BbxSkillDetailAct.this, FriendChatAct.class);
			Bundle bundle = new Bundle();
			// The chat opens with a new-message count of 0.
			bundle.putInt("newMsgCount", 0);
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}

	public void bbxDetailInit() {

		// The seller detail screen takes a NearByCustomerInfo, so the seller's id, name, sex and
		// photo are copied into a new one from the skill entity.
		NearByCustomerInfo nearbyInfo = new NearByCustomerInfo();

		nearbyInfo.setCustomerid(bbxSkillEntity.getCustomerid());
		nearbyInfo.setCustomername(bbxSkillEntity.getCustomername());
		nearbyInfo.setSex(bbxSkillEntity.getSex());
		nearbyInfo.setHeadphotourl(bbxSkillEntity.getHeadphotourl());

		Intent intent = new Intent(BbxSkillDetailAct.this, BbxDetailAct2.class);
		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);
		bundle.putParcelable("nearbyInfo", nearbyInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		// This screen finishes after starting the seller detail, so going back from there skips
		// this screen.
		finish();
	}
}
