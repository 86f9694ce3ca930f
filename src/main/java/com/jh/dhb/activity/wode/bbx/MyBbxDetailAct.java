/*
 * Shows the logged-in user's own profile and skill list in a pull-to-zoom list. onCreate loads the
 * user record and skills from the local database, binds the header views and fills them, then
 * posts a request that fetches per-skill like and sales counts from the server. Those counts are
 * written back to the database and summed into the user record, after which the list is reloaded
 * from the database and handed to the adapter. Scrolling fades the nav bar and title in through an
 * alpha callback. A blurred header image is built on a worker thread and delivered to the UI
 * through mHandler, and onResume reloads the local list so changes made in the add or edit screens
 * appear on return.
 */
package com.jh.dhb.activity.wode.bbx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.util.FastBlur;
import base.org.dhb.frame.widget.pulltozoomview.PullToZoomListViewEx;
import base.org.dhb.frame.widget.text.KeywordsFlow;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseZoomActivity;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.wode.bbx.adapter.BbxSkillAdapter;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.NearByCustomerInfo;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.DHBFileUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBbxDetailAct extends BaseZoomActivity implements
		View.OnClickListener {
	public static final String REMARK = "REMARK";
	public static final String POSITION = "POSITION";
	public static final int REMARKACTIVITY = 1;
	private int position;
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private PullToZoomListViewEx mListView;
	private ImageView ivHeadPhoto;// 头像
	private ImageView ivBlurHeadPhoto;// 模糊图
	private ImageView ivSex;// 性别
	

	private TextView tvTitle;
	private TextView tvBbxName;
	private TextView tvZanCount;
	private TextView tvSalesCount;
	private TextView tvSignature;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private BbxSkillAdapter mAdapter;
	private FloatingActionButton btnFab;
	private ImageButton btnBack;
	private ImageButton btnMore;
	private Button btnBeginChat;
	private LinearLayout llNav;
	private UserInfo userInfo;
	private KeywordsFlow keywordsFlow;
	/**
	 * Full opacity for the nav background and title colour; the scroll callback subtracts the
	 * slide alpha from it.
	 */
	private int alphaMax = 255;
	private Bundle bundle;
	private String userId;
	private LinearLayout llRemark;
	private String keyWords;
	private Intent intent;
	private Drawable llNavDrawable;
	/**
	 * Shared with the adapter, but initData replaces this reference with a new query result, so
	 * the adapter only sees fresh data after updateListView is called with it.
	 */
	private List<BbxSkillEntity> bbxSkillList;

	/**
	 * initData must run before initView, which reads userInfo and bbxSkillList, and setUpView must
	 * run before initView, which uses the views it finds. Posting the runnable defers the network
	 * request until after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_bbx_detail_act);
		intent = getIntent();
		bundle = intent.getExtras();
		sUtil = new SharePreferenceUtil(this, "login");
		userId = sUtil.getUserId();
		db =DHBDbUtils.getDb(this);
		initData();
		setUpView();
		initView();
        mGetBbxSkillHandler.post(mGetBbxSkillRunnable);
	}

	/**
	 * Both queries are keyed by the user id from the login preferences, and the true flag on
	 * orderBy asks for skills in descending skillid order. A DbException is swallowed, which
	 * leaves the previous field values in place.
	 */
	private void initData() {
		// 获取本地用户信息及技能列表
		try {
			userInfo =  db.findFirst(Selector.from(
					UserInfo.class).where("userId", "=", userId));
			bbxSkillList =  db.findAll(Selector.from(
					BbxSkillEntity.class).where("customerid", "=", userId).orderBy("skillid",true));
			// An empty query result is swapped for a new list, so the adapter receives a list
			// object it can hold.
			if(Utils.isEmpty(bbxSkillList)){
				bbxSkillList=new ArrayList<BbxSkillEntity>();
			}
		} catch (DbException e) {
		}
	}

	private void setUpView() {
		mListView = (PullToZoomListViewEx) findViewById(R.id.pull_zoom_List_view);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnMore = (ImageButton) findViewById(R.id.btn_more);
		btnFab =(FloatingActionButton) findViewById(R.id.btn_fab);
		ivHeadPhoto = (ImageView) mListView.getHeaderView().findViewById(
				R.id.head_photo_bbx_detail);
		ivBlurHeadPhoto = (ImageView) mListView.getZoomView().findViewById(
				R.id.iv_zoom_bbx);
		ivSex = (ImageView) mListView.getHeaderView().findViewById(
				R.id.bbx_sex);
		tvBbxName = (TextView) mListView.getHeaderView().findViewById(
				R.id.bbx_name);
		tvZanCount = (TextView) mListView.getHeaderView().findViewById(
				R.id.zan_count);
		tvSalesCount = (TextView) mListView.getHeaderView().findViewById(
				R.id.sales_count);
		tvSignature = (TextView) mListView.getHeaderView().findViewById(
				R.id.signature);
		tvTitle =(TextView) findViewById(R.id.title_text);
		llNav = (LinearLayout) findViewById(R.id.ll_nav);
		// mutate() gives this layout its own drawable state, so changing its alpha does not affect
		// other views sharing the same background. Alpha 0 and a transparent title colour make the
		// bar start fully see-through.
		llNavDrawable = llNav.getBackground().mutate();
		llNavDrawable.setAlpha(0);
		tvTitle.setTextColor(Color.argb(0, 255, 255, 255));
	}

	private void initView() {
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnFab.setOnClickListener(this);
		tvTitle.setText(sUtil.getNickName());
		tvTitle.setVisibility(View.INVISIBLE);
		mAdapter = new BbxSkillAdapter(this,bbxSkillList);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnTouchEventMoveListenre(new PullToZoomListViewEx.OnTouchEventMoveListenre() {
					@Override
					public void onSlide(int alpha) {
						int alphaReverse = alphaMax - alpha;
						// Alpha is snapped at the ends: below 50 it becomes 0 and the title is
						// hidden, and above 200 it becomes 255. A value of 120 passes through
						// unchanged, with the title visible at about half opacity.
						if (alpha < 50) {
							alpha = 0;
							tvTitle.setVisibility(View.INVISIBLE);
						} else {
							tvTitle.setVisibility(View.VISIBLE);
						}
						if (alpha > 200) {
							alpha = 255;
						}
						llNavDrawable.setAlpha(alpha);
						tvTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
					}
				});
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;
		// 头部高度按屏幕宽度16:9设置
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				mScreenWidth, (int) ((mScreenWidth / 16.0f) * 9));
		mListView.setHeaderLayoutParams(params);
		// Clicks on a row are routed by the id of the clicked child view: the detail area opens
		// the skill page and the edit button opens the editor.
		mAdapter.setOnListItemClickListener(new BbxSkillAdapter.OnListItemClickListener<BbxSkillEntity>(){
			@Override
			public void onItemClick(View view, BbxSkillEntity item) {
				switch (view.getId()) {
				case R.id.skill_detail:
					bbxSkillDetail(item); 
					break;
				case R.id.btn_edit:
					editSkill(item); 
					break;
				default:
					break;
				}
			}
		});
		// The stored value is a path relative to the server URL and is joined to it with a slash.
		// It is final so the worker thread below can read it.
		final String headPhotoUrl = userInfo.getHeadPhotoUrl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl,
					ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
		} else{
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		// Blurring may load the bitmap over the network and scale a full image, so it runs off the
		// UI thread and hands its result back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				blur(getString(R.string.server_url) + "/"+headPhotoUrl);
			}
		}).start();
		String sex = userInfo.getSex();
		// An empty sex value or "男" shows the male icon, and any other value shows the female
		// icon.
		if (Utils.isEmpty(sex) || sex.equals("男")) {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		} else {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		}
		tvBbxName.setText(userInfo.getUserName());
		tvZanCount.setText("赞 "+String.valueOf(userInfo.getZancount()));
		tvSalesCount.setText("销量 "+String.valueOf(userInfo.getSalescount()));
		tvSignature.setText(userInfo.getSignature());
	}
	/**
	 * Refreshes only the two count labels after the server sync changes userInfo.
	 */
	private void updateCount(){
		tvZanCount.setText("赞 "+String.valueOf(userInfo.getZancount()));
		tvSalesCount.setText("销量 "+String.valueOf(userInfo.getSalescount()));
	}
	/**
	 * Opens the skill editor for one skill, identified only by its skillid in the extras.
	 */
	private void editSkill(BbxSkillEntity bbxSkillEntity) {
		Intent intent = new Intent(this, EditSkillAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "添加邦邦侠");
		bundle.putString("skillid", bbxSkillEntity.getSkillid());
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	@Override
	public void onClick(View v) {
		// Back returns RESULT_OK with an empty intent before finishing. The more button and the
		// floating button both open the add-skill screen.
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.btn_more:
			addBbxSkill();
			break;
		case R.id.btn_fab:
			addBbxSkill();
			break;
		default:
			break;
		}
	}

	/**
	 * The chat title prefers the friend's remark name, then the friend's name, and falls back to
	 * the customer name when no friend row exists. The customer's head photo URL is copied onto
	 * the stored friend row. A CustomerInfo row is updated if present or saved if not, then
	 * FriendChatAct opens with the current user as sender, customerId as receiver and a
	 * new-message count of 0. Database errors propagate to the caller.
	 */
	public void chatTaskInit(NearByCustomerInfo customerInfo)
			throws DbException {
		String customerId = customerInfo.getCustomerid();
		String chatingName;
		FriendEntity friendEntity = db.findFirst(Selector.from(
				FriendEntity.class).where("friendUserId", "=", customerId));
		if (Utils.isNotEmpty(friendEntity)) {
			if (Utils.isEmpty(friendEntity.getRemarkName())) {
				chatingName = friendEntity.getFriendName();
			} else {
				chatingName = friendEntity.getRemarkName();
			}
			friendEntity.setHeadPhotoUrl(customerInfo.getHeadphotourl());
			db.update(friendEntity, "headPhotoUrl");
		} else {
			chatingName = customerInfo.getCustomername();
			customerInfo.getHeadphotourl();
		}
		CustomerInfo temp = db.findFirst(Selector.from(CustomerInfo.class)
				.where("customerId", "=", customerId));
		if (Utils.isNotEmpty(temp)) {
			temp.setCustomerName(customerInfo.getCustomername());
			temp.setHeadPhotoUrl(customerInfo.getHeadphotourl());
			db.update(temp, "customerName", "headPhotoUrl");
		} else {
			CustomerInfo cInfo = new CustomerInfo(customerInfo.getCustomerid(),
					customerInfo.getCustomername(),
					customerInfo.getHeadphotourl());
			db.save(cInfo);
		}
		ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1,
				sUtil.getUserId());
		chatingInfo.setReceiver(customerId);
		chatingInfo.setCreateTime(Utils.getCurrentTime());

		Intent intent = new Intent(this, FriendChatAct.class);
		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);
		bundle.putParcelable("chatingInfo", chatingInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	/**
	 * Splits the comma-separated labels and feeds each one into the keyword view; an empty string
	 * feeds nothing.
	 */
	private void feedKeywordsFlow(String bbxLabelDesc) {
		if (Utils.isNotEmpty(bbxLabelDesc)) {
			String[] bbxLabels = bbxLabelDesc.split(",");
			for (int i = 0; i < bbxLabels.length; i++) {
				keywordsFlow.feedKeyword(bbxLabels[i]);
			}
		}
	}

	Handler mShowLabelHandler = new Handler();
	/**
	 * Clears the shown keywords, refeeds them from keyWords, then starts the display animation.
	 */
	Runnable mShowLabelRunnable = new Runnable() {
		@Override
		public void run() {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keyWords);
			keywordsFlow.go2Show(1);
		}
	};
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Message 0 carries the blurred bitmap.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				Bitmap temp = (Bitmap) msg.obj;
				ivBlurHeadPhoto.setImageBitmap(temp);
			}
		};
	};

	/**
	 * Falls back to the bundled default background when no bitmap is obtained. It then draws the
	 * bitmap into a copy one third the size, so a 600x450 image becomes 200x150, with bitmap
	 * filtering to smooth the downscale. The radius-20 blur then works on a ninth of the pixels.
	 * The bitmap is returned as well as posted, but the caller ignores the return value.
	 */
	private Bitmap blur(String url) {
		Bitmap mBitmap = null;
		mBitmap = DHBFileUtils.getLocalOrNetBitmap(url);
		if (Utils.isEmpty(mBitmap)) {
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_blur_bg);
		}
		float scaleFactor = 3;
		float radius = 20;
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Bitmap overlay = Bitmap.createBitmap((int) (width / scaleFactor),
				(int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1.0f / scaleFactor, 1.0f / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		// This runs on the worker thread, so the image is handed to mHandler instead of being set
		// on the view directly.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = overlay;
		mHandler.sendMessage(msg);
		return overlay;
	}

	/*
	 * 添加邦邦侠
	 */
	private void addBbxSkill() {

		Intent intent = new Intent(this, AddSkillAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "添加邦邦侠");
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}
	
	/**
	 * Created on the main thread, so the posted runnable, and the request it starts, run after
	 * onCreate on the UI looper.
	 */
	Handler mGetBbxSkillHandler = new Handler();
	Runnable mGetBbxSkillRunnable = new Runnable() {
		@Override
		public void run() {
			getBbxSkill();
		}
	};
	/**
	 * 获取技能列表
	 */
	public void getBbxSkill() {
		// 10-second timeout, GET responses cached for 3 seconds, and no retries on failure.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(3 * 1000);
		hu.configRequestRetryCount(0);
		String userId = sUtil.getUserId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getMySkillDatas");
		params.addQueryStringParameter("customerid", userId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/bbxskill.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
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
							// A false flag, an empty skillList or any parse error leaves both the
							// database and the screen unchanged, because all exceptions are caught
							// and dropped.
							if (success) {
								// 服务器返回列表不为空
								JSONArray ja = jo.getJSONArray("skillList");
								if (Utils.isNotEmpty(ja)) {
									// Per-skill counts arrive as strings and are summed into the
									// user totals, so skills with zancount "3" and "5" give the
									// user 8 likes. A non-numeric count throws partway through,
									// which leaves earlier skill updates saved but the user totals
									// and the list not refreshed.
									int zanCount = 0;
									int salesCount = 0;
									bbxSkillList.clear();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject sJo = (JSONObject) ja.opt(i);
										String skillid = sJo
												.getString("skillid");
										String zancount = sJo
												.getString("zancount");
										String salescount = sJo
												.getString("salescount");
										zanCount = zanCount
												+ Integer.parseInt(zancount);
										salesCount = salesCount
												+ Integer.parseInt(salescount);
										// Only the three fields read from the server are set, and
										// the update names just those columns, so the other stored
										// skill fields are not overwritten.
										BbxSkillEntity bbxSkill = new BbxSkillEntity();
										bbxSkill.setSkillid(skillid);
										bbxSkill.setZancount(zancount);
										bbxSkill.setSalescount(salescount);
										db.update(bbxSkill, "skillid",
												"zancount","salescount");
									}
									userInfo.setZancount(zanCount);
									userInfo.setSalescount(salesCount);
									db.update(userInfo, "zancount","salescount");
									// Reloading from the database picks up the counts just
									// written. Because initData builds a new list, it must be
									// passed to the adapter afterwards.
									initData();
									updateCount();
									mAdapter.updateListView(bbxSkillList);
								}
							}
						} catch (Exception e) {
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					};
				});
	}

	/**
	 * Also runs right after onCreate. Reloading here makes skills added or edited in other screens
	 * appear when the user comes back.
	 */
	@Override
	protected void onResume() {
		this.initData();
		mAdapter.updateListView(bbxSkillList);
		super.onResume();
	}

	/**
	 * Opens the skill detail page with the whole entity as a parcelable and showuser set to "0".
	 * Any exception while starting it is swallowed.
	 */
	private void bbxSkillDetail(BbxSkillEntity bbxSkillEntity) {
		try {
			Intent intent = new Intent(this, BbxSkillDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("windowTitle", "服务详情");
			bundle.putString("showuser", "0");
			bundle.putParcelable("bbxSkillEntity", bbxSkillEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.animator.slide_right_in,
					R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}
}
