/*
 * Shows a screen where the current user confirms receipt of a skill order, writes a comment and
 * gives a star rating for the seller. onCreate reads the list position and a parcelable
 * SkillOrderDescEntity from the starting intent, along with the logged-in user id. It blanks the
 * pull-to-refresh labels, binds the views, fills them from the order, then posts getBbxGrade to
 * load the seller's average grade. The save button opens a confirm dialog whose confirm action
 * runs _receiveGoods, a POST to the server. back() hands the position and the server-returned
 * status to the calling screen, and the chat button opens FriendChatAct.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import base.org.dhb.frame.widget.ContainsEmojiEditText;
import base.org.dhb.frame.widget.button.FlexibleRatingBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.photo.adapter.GridAdapter;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.nearby.ReceiveGoodsMsg;
import com.jh.dhb.entity.nearby.SkillOrderDescEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.chatutil.ChatUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 确认收货界面
 * 
 *
 */
public class ReceiveGoodsAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Database handle from DHBDbUtils; it is read only by beginChat, which passes it to
	 * ChatUtil.beginChat.
	 */
	private DbUtils db;
	private Bundle bundle;
	/**
	 * Read from the extras key "position" and echoed back unchanged under POSITION by back(), so
	 * the caller can tell which row this result belongs to.
	 */
	private int position;
	private Intent intent;
	/**
	 * Stays null until a server reply to _receiveGoods is parsed; pressing the back button before
	 * saving returns a null STATUS extra.
	 */
	private String status;
	public static final String STATUS = "status";
	public static final String POSITION = "POSITION";
	private String userId;
	private SharePreferenceUtil sUtil;
	private View view;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private GridView noScrollgridview;
	private GridAdapter pAdapter;

	private SkillOrderDescEntity skillOrderDesc;
	
	// 返回上一页按钮
	private Button btnBack;
	// 保存按钮
	private Button btnSave;
	// 更多按钮
	private Button btnMore;
	// 要约按钮
	private ImageButton btnBeginChat;
	/** 头像 */
	private ImageView ivHeadPhoto;
	/** 保姆DHB用户名 */
	private TextView tvBbxName;
	/** 保姆技能 */
	private TextView tvSkillTitle;
	/** 用户通过好评率得到的总平均等级 */
	private TextView tvBbxGrade;
	/** 应得差金总额 */
	private TextView tvTotalPay;
	/** 差利总数目 */
	private TextView tvTotalCount;
	/** 评论字数限制 */
	private TextView etvOdd;
	/** 评论  */
	private ContainsEmojiEditText etvEvaluation;
	/** 本次评论的等级 */
	private FlexibleRatingBar rbStarsLevel;
	/** 用户通过好评率得到的总平均等级 */
	private FlexibleRatingBar rbBbxGrade;

	/**
	 * Progress dialog created anew for each submission; the HTTP callback turns this same instance
	 * into the success or error dialog.
	 */
	SweetAlertDialog pDialog;
	private SweetAlertDialog sDialog;

	/** 大图 */
	public static Bitmap bimap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = this.getLayoutInflater().inflate(
				R.layout.bbx_skill_receive_goods_act, null);
		setContentView(view);
		// 获取登录信息
		this.sUtil = new SharePreferenceUtil(this,
				"login");
		// 获取数据库操作
		db = DHBDbUtils.getDb(this);
		this.intent = getIntent();
		this.bundle = intent.getExtras();
		// The starting intent must carry extras, because getExtras() returns null otherwise;
		// getInt yields 0 when the key is absent.
		this.position = bundle.getInt("position");
		this.userId = this.sUtil.getUserId();
		// Must be present: initViews, receiveGoods, _receiveGoods, getBbxGrade and beginChat all
		// dereference it.
		this.skillOrderDesc = (SkillOrderDescEntity) this.intent.getParcelableExtra("skillOrderDesc");

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Runs before setupViews because it looks up the scroll view itself; it only needs the
		// content view set above.
		hidePullScroll();

		// 声明动作
		setupViews();

		// 加载资源/数据
		initViews();
		
		// Posting instead of calling directly defers the grade request until onCreate has returned
		// and the views are bound and filled.
		this.mGetBbxGradeHandler.post(this.mGetBbxGradeRunnable);
	}

	private void setupViews() {
		// 返回键
		this.btnBack = (Button) findViewById(R.id.btn_back);
		// 保存键
		this.btnSave = (Button) findViewById(R.id.btn_save);
		// 更多
		this.btnMore = (Button) findViewById(R.id.btn_more);
		// 要约
		this.btnBeginChat = (ImageButton) findViewById(R.id.begin_chat);
		/** 头像 */
		this.ivHeadPhoto = (ImageView) findViewById(R.id.head_photo);
		/** 保姆DHB用户名 */
		this.tvBbxName = (TextView) findViewById(R.id.bbx_name);
		/** 保姆技能 */
		this.tvSkillTitle = (TextView) findViewById(R.id.skill_title);
		/** 用户通过好评率得到的总平均等级 */
		this.tvBbxGrade = (TextView) findViewById(R.id.tv_bbx_grade);
		/** 应得差金总额 */
		this.tvTotalPay = (TextView) findViewById(R.id.total_pay);
		/** 差利总数目 */
		this.tvTotalCount = (TextView) findViewById(R.id.total_count);
		/** 评论字数限制 */
		this.etvOdd = (TextView) findViewById(R.id.tv_odd);
		/** 评论 */
		this.etvEvaluation = (ContainsEmojiEditText) findViewById(R.id.evaluation);
		/** 本次评论的等级 */
		this.rbStarsLevel = (FlexibleRatingBar) findViewById(R.id.stars_level);
		/** 用户通过好评率得到的总平均等级 */
		this.rbBbxGrade = (FlexibleRatingBar) findViewById(R.id.bbx_grade);

	}

	private void initViews() {
		// 返回按钮
		this.btnBack.setOnClickListener(this);
		// 保存
		this.btnSave.setOnClickListener(this);
		// 更多
		this.btnMore.setOnClickListener(this);
		// 要约
		this.btnBeginChat.setOnClickListener(this);

		/** 头像 */
		String imageUrl = this.skillOrderDesc.getSaleheadphotourl();

		// With no photo path the default head_photo drawable is shown and no request is made;
		// otherwise the server_url resource is joined to the relative path with "/".
		if (Utils.isNotEmpty(imageUrl)) {
			
			ImageLoader.getInstance()
					.displayImage(getString(R.string.server_url) + "/" + imageUrl, this.ivHeadPhoto,
							ImageOptions.getHeadPhotoLoadOption(100));
		} else {
			this.ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}

		/** 保姆DHB用户名 */
		this.tvBbxName.setText(this.skillOrderDesc.getBbxname());
		/** 技能标题 */
		this.tvSkillTitle.setText(this.skillOrderDesc.getSkilltitle());
		/** 应得差金总额 */
		this.tvTotalPay.setText(this.skillOrderDesc.getTotalPay());
		/** 差利总数目 */
		this.tvTotalCount.setText(this.skillOrderDesc.getTotalCount());

		// 测试星级半星
		this.rbBbxGrade.setRating(3.3f);

		// 评论输入框输入事件
		this.etvEvaluation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Every text change updates the counter, including an empty text.
				if (cs != null) {
					String s = cs.toString();
					int len = s.length();
					// Input past 50 characters is not blocked; only the counter changes colour,
					// e.g. 53 characters shows "53/50" in red.
					if (len > 50) {
						ReceiveGoodsAct.this.etvOdd.setTextColor(Color.RED);
					} else {
						ReceiveGoodsAct.this.etvOdd
								.setTextColor(getResources().getColor(
										R.color.text_color_black_27));
					}
					ReceiveGoodsAct.this.etvOdd.setText(String.valueOf(len)
							+ "/50");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begin_chat:
			// Any exception from beginChat is dropped, so a failure leaves the user on this screen
			// with no message.
			try {
				this.beginChat();
			} catch (Exception e) {
			}
			break;
		// 返回按钮被点击
		case R.id.btn_back:
			// 执行返回动作
			back();
			break;

		// 保存按钮被点击
		case R.id.btn_save:
			// A DbException here is dropped silently; receiveGoods itself performs no database
			// work before the dialog.
			try {
				this.receiveGoods();
			} catch (DbException e) {
			}
			break;
		default:
			break;
		}
	}

	public void receiveGoods() throws DbException {
		String evaluation = this.etvEvaluation.getText().toString();
		float starsLevel = this.rbStarsLevel.getRating();
		// The rating bar value is doubled before sending, e.g. 3.5 stars becomes the string "7.0".
		final ReceiveGoodsMsg receiveGoodsMsg = new ReceiveGoodsMsg(evaluation,
				String.valueOf(starsLevel * 2));
		
		receiveGoodsMsg.setBbxid(this.skillOrderDesc.getSalecustomerid());
		// This local dialog shadows the field of the same name; touching outside it closes it
		// without sending anything.
		SweetAlertDialog sDialog = new SweetAlertDialog(this,
				SweetAlertDialog.WARNING_TYPE);
		sDialog.setCanceledOnTouchOutside(true);
		sDialog.setTitleText("确认收货吗？");
		sDialog.show();
		sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The confirm dialog is dismissed before the request starts, so only the progress
				// dialog is visible while the request is in flight.
				sweetAlertDialog.dismiss();
				ReceiveGoodsAct.this._receiveGoods(receiveGoodsMsg);
			}
		});
	}

	public void _receiveGoods(final ReceiveGoodsMsg receiveGoodsMsg) {
		String jsonString = JSON.toJSONString(receiveGoodsMsg);
		// A retry count of 0 keeps a slow or failed POST from being resent, which could otherwise
		// submit the receipt twice; cache expiry 0 keeps a reply from being reused.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(0L); // 设置缓存过期时间
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// All values travel as query-string parameters even though the method is POST; jsonString
		// holds the comment and the doubled rating.
		params.addQueryStringParameter("reqCode", "receiveGoods");
		params.addQueryStringParameter("jsonString", jsonString);
		params.addQueryStringParameter("orderid",
				this.skillOrderDesc.getOrderid());
		params.addQueryStringParameter("opcustomerid", this.userId);
		String baseUrl = this.getResources().getString(R.string.server_url);
		// 保姆服务请求地址
		String url = baseUrl + "/mobile/skillorder.ered";
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("请稍候...");
		pDialog.show();
		// Not cancelable, so the user cannot dismiss the wait dialog until the callback changes
		// it.
		pDialog.setCancelable(false);

		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// A malformed body or a missing key throws into the catch below, which only
					// prints the trace; the progress dialog then stays up and cannot be cancelled.
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					// 订单状态
					ReceiveGoodsAct.this.status = jo.getString("status");

					if (success) {
						receiveGoodsMsg.setEvaluationid(jo.getString("evaluationid"));
						receiveGoodsMsg.setCreatetime(jo.getString("createtime"));
						// Both the cancel and the confirm buttons of the success dialog lead to
						// back().
						pDialog.setTitleText("操作成功").setConfirmText("确定")
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {

											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												ReceiveGoodsAct.this.back();
											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {

											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												ReceiveGoodsAct.this.back();
											}
										}).changeAlertType(
										SweetAlertDialog.SUCCESS_TYPE);

						// If the user does not tap the dialog, the screen closes by itself after
						// 1500 ms through mBackRunnable.
						mBackHandler.postDelayed(mBackRunnable, 1500);
					} else {
						pDialog.setTitleText("操作失败").setContentText(msg)
								.setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog was made non-cancelable earlier; setCanceledOnTouchOutside(true)
				// below lets this error dialog be closed by tapping outside it.
				pDialog.setTitleText("操作失败").setContentText("网络连接失败！")
						.setConfirmText("确定")
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				pDialog.setCanceledOnTouchOutside(true);
			}
		});
	}

	/**
	 * Created on the main thread, so the delayed back() runs on the UI thread.
	 */
	Handler mBackHandler = new Handler();

	Runnable mBackRunnable = new Runnable() {
		public void run() {
			ReceiveGoodsAct.this.back();
		}
	};

	/**
	 * Reached from the back button, from both success-dialog buttons and from the delayed
	 * runnable; it always reports RESULT_OK, whatever the server said.
	 */
	private void back() {
		Intent intent = new Intent();
		// 返回位置数据
		intent.putExtra(POSITION, this.position);
		intent.putExtra(STATUS, this.status);
		ReceiveGoodsAct.this.setResult(RESULT_OK, intent);
		finish();
		// The slide animation is the reverse of the one beginChat uses to open the chat screen.
		this.overridePendingTransition(R.animator.slide_left_in,
				R.animator.slide_right_out);
	}

	Handler mGetBbxGradeHandler = new Handler();

	Runnable mGetBbxGradeRunnable = new Runnable() {
		public void run() {
			ReceiveGoodsAct.this.getBbxGrade();
		}
	};

	/**
	 * 获取用户等级
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void getBbxGrade() {
		HttpUtils hu = new HttpUtils(10000);
		// Unlike the receipt POST, this GET may reuse a cached reply for 5000 ms.
		hu.configCurrentHttpCacheExpiry(5000L); // 设置缓存过期时间
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getBbxGrade");
		// The grade requested is the seller's, identified by the order's sale customer id, not the
		// logged-in user's.
		params.addQueryStringParameter("customerid", this.skillOrderDesc.getSalecustomerid());
		String baseUrl = this.getResources().getString(R.string.server_url);
		// 保姆服务请求地址
		String url = baseUrl + "/mobile/nearby.ered";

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
						// getJSONObject throws when "bbxGrade" is missing, which falls into the
						// empty catch and keeps the 3.3 placeholder set in initViews.
						JSONObject gJo = jo.getJSONObject("bbxGrade");
						if (Utils.isNotEmpty(gJo)) {
							String bbxGrade = gJo.getString("bbxgrade");

							// The server string sets both widgets, e.g. "4.5" shows four and a
							// half stars and the text "4.5"; a non-numeric value throws and leaves
							// both unchanged.
							ReceiveGoodsAct.this.rbBbxGrade.setRating(Float.parseFloat(bbxGrade));
							ReceiveGoodsAct.this.tvBbxGrade.setText(bbxGrade);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// The proxy for (true, false) covers the pull-down header and the one for (false, true)
		// covers the footer; empty labels on both hide the refresh prompts.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
	}

	/**
	 * 要约开始聊天
	 * 
	 * @throws DbException
	 */
	public void beginChat() throws DbException {
		// ///////////创建聊天基础信息//////////////
		ChatingsInfo chatingInfo = ChatUtil.beginChat(
				this.skillOrderDesc.getSalecustomerid(),
				this.skillOrderDesc.getBbxname(),
				this.skillOrderDesc.getSaleheadphotourl(),
				this.db,
				this.sUtil.getUserId());

		// /////////打开 FriendChatAct//////////////
		Intent intent = new Intent(this, FriendChatAct.class);
		// FriendChatAct receives the ChatingsInfo built by ChatUtil for the seller, with an
		// unread-message count of 0.
		Bundle bundle = new Bundle();
		bundle.putInt("newMsgCount", 0);
		bundle.putParcelable("chatingInfo", chatingInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		this.overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}
}
