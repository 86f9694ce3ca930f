/*
 * Shows a purchase screen for one skill offering passed in through the Intent. The user picks a
 * quantity from 1 to 99 and, when the offering needs posting, a delivery address; the order is
 * then sent as JSON in a GET request. onCreate reads the extras first, then looks up the views,
 * then fills them, so getData must run before initView reads bbxSkillEntity, and setUpView must
 * run before any view is touched. The chosen address id is shared state: initView seeds it from
 * the stored default address, onActivityResult replaces it with a non-empty id from the address
 * picker, and saveOrder stops while it is empty for postable offerings.
 */
package com.jh.dhb.activity.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.address.ChooseAddressAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.entity.nearby.SkillOrderEntity;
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

/**
 * 
 * 邦邦侠-购买 邦主使用金币购买邦帮侠提供的服务。
 * 
 */
public class BuySkillAct extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button btnSaveOrder;
	private Button btnAddCount;
	private Button btnReduceCount;

	/**
	 * Only its loading labels are touched, blanked in hidePullScroll; no refresh listener is set
	 * here.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;// 下拉刷新
	private LinearLayout llChooseAddress;
	private LinearLayout llRemark;
	private TextView tvDivider;
	private ImageView ivHeadPhoto;
	private TextView tvBbxName;
	private ImageView ivSex;
	private TextView tvAddress;// 收货地址
	private ImageView ivSkillImage;
	private TextView tvSkillTitle;
	private TextView tvSkillDetail;
	private TextView tvSkillPrice;
	private EditText tvLeaveMsg;
	private TextView tvBuyCount;
	private TextView tvTotalPay;

	private SharePreferenceUtil sUtil;

	private DbUtils db;

	private Intent intent;

	private Bundle bundle;

	private String userId;
	private String sex;
	private String headPhotoUrl;
	private String customerName;
	private String customerId;
	private String keyWords;
	/**
	 * Address id sent with the order; it stays null when there is no default address and nothing
	 * has been picked, which blocks submission when posting is needed.
	 */
	private String choosedAddressId;

	private BbxSkillEntity bbxSkillEntity;

	/**
	 * Request code passed to startActivityForResult in chooseAddressInit and matched again in
	 * onActivityResult.
	 */
	public static final int CHOOSE_ADDRESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_skill_act);

		// Must come first, because initView reads bbxSkillEntity, headPhotoUrl, sex, customerName
		// and customerId filled here.
		getData();

		// hidePullScroll looks up the scroll view itself, so it does not depend on setUpView
		// having run.
		this.hidePullScroll();// 屏蔽皮筋

		// The user id from the "login" preferences scopes the default address query and is used as
		// the buyer on the order.
		sUtil = new SharePreferenceUtil(this, "login");
		userId = sUtil.getUserId();
		this.db = DHBDbUtils.getDb(this);

		setUpView();
		try {
			initView();
		} catch (Exception e) {
			Log.d("", e.getMessage());
		}
	}

	/**
	 * 接收Intent传入的数据
	 */
	private void getData() {
		intent = this.getIntent();
		bundle = intent.getExtras();
		// The skill arrives as a Parcelable extra, while the other values are read from the extras
		// bundle, which is expected to be present.
		bbxSkillEntity = intent.getParcelableExtra("bbxSkillEntity");
		headPhotoUrl = bundle.getString("headPhotoUrl");
		sex = bundle.getString("sex");
		customerName = bundle.getString("customername");
		customerId = bundle.getString("customerid");
	}

	/**
	 * 查找控件
	 */
	private void setUpView() {
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnSaveOrder = (Button) this.findViewById(R.id.save_order);
		llChooseAddress = (LinearLayout) this.findViewById(R.id.choose_address);
		tvDivider = (TextView) this.findViewById(R.id.divider);
		tvAddress = (TextView) this.findViewById(R.id.address);
		ivHeadPhoto = (ImageView) this.findViewById(R.id.head_photo);
		tvBbxName = (TextView) this.findViewById(R.id.bbx_name);
		ivSex = (ImageView) this.findViewById(R.id.bbx_sex);
		ivSkillImage = (ImageView) this.findViewById(R.id.skill_image);
		tvSkillTitle = (TextView) this.findViewById(R.id.skill_title);
		tvSkillDetail = (TextView) this.findViewById(R.id.skill_detail);
		tvSkillPrice = (TextView) this.findViewById(R.id.skill_price);
		tvLeaveMsg = (EditText) this.findViewById(R.id.leave_msg);
		tvBuyCount = (TextView) this.findViewById(R.id.buy_count);
		btnAddCount = (Button) this.findViewById(R.id.add_count);
		btnReduceCount = (Button) this.findViewById(R.id.reduce_count);
		tvTotalPay = (TextView) this.findViewById(R.id.total_pay);
	}

	/**
	 * 界面数据初始化
	 * @throws DbException 
	 */
	private void initView() throws DbException {
		btnBack.setOnClickListener(this);
		btnSaveOrder.setOnClickListener(this);
		llChooseAddress.setOnClickListener(this);

		// A needpost value of "1" shows the address row and its divider; any other value,
		// including null, hides both.
		if ("1".equals(bbxSkillEntity.getNeedpost())) {
			llChooseAddress.setVisibility(View.VISIBLE);
			tvDivider.setVisibility(View.VISIBLE);

			// 默认收货地址
			AddressInfo addressInfo = db.findFirst(Selector
					.from(AddressInfo.class).where("userId", "=", userId)
					.and("isdefault", "=", "1"));
			// When no default row exists for this user, the address text and choosedAddressId are
			// left unset.
			if (Utils.isNotEmpty(addressInfo)) {
				tvAddress.setText(addressInfo.formatAddress());
				choosedAddressId = addressInfo.getAddressId();
			}
		} else {
			llChooseAddress.setVisibility(View.GONE);
			tvDivider.setVisibility(View.GONE);
		}
		// The photo path is relative and is appended to the server_url resource with a slash;
		// without a path the built-in head photo is shown.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + headPhotoUrl,
					ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(100));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		// Any non-empty sex other than "男" shows the female icon; null or empty falls back to the
		// male icon.
		if (!Utils.isEmpty(sex) && !sex.equals("男")) {
			ivSex.setImageResource(R.drawable.ic_sex_female);
		} else {
			ivSex.setImageResource(R.drawable.ic_sex_male);
		}
		
		// 查询聊天好友信息
		FriendEntity friendEntity = db.findFirst(Selector
				.from(FriendEntity.class).where("friendUserId", "=",
						customerId));
		
		// Name priority: the friend's remark name, then the friend's name if the remark is empty,
		// and the customername extra when the customer is not a stored friend.
		String tempName = null;
		if (Utils.isNotEmpty(friendEntity)) {
			if (Utils.isEmpty(friendEntity.getRemarkName())) {
				tempName = friendEntity.getFriendName();
			} else {
				tempName = friendEntity.getRemarkName();
			}
		} else {
			tempName = customerName;
		}
		tvBbxName.setText(tempName);
		
		tvSkillTitle.setText(bbxSkillEntity.getSkilltitle());
		tvSkillDetail.setText(Utils.formatTaskDetail(bbxSkillEntity.getSkilldetail(), 50));
		// With a skill price of "20" the label reads "20金币 / " followed by the price suffix, and
		// the total starts at one unit's price.
		String price = bbxSkillEntity.getSkillprice() + "金币 / "
				+ bbxSkillEntity.getSkillpricesuffix();
		tvSkillPrice.setText(price);
		tvTotalPay.setText(bbxSkillEntity.getSkillprice() + "金币");
		
		String skillImage = bbxSkillEntity.getImageurl1();
		ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/" + skillImage,
				ivSkillImage, ImageOptions.getImageLoadOption());
		
		btnAddCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity lives only in the count TextView's text and is parsed back on every
				// tap; 98 becomes 99, but 99 would become 100 and is refused with a toast.
				int oldCount = Integer.parseInt(tvBuyCount.getText().toString());
				int newCount = oldCount + 1;
				if (newCount <= 99) {
					tvBuyCount.setText(String.valueOf(newCount));
					changeTotalPay(newCount);
				} else {
					Toast.makeText(BuySkillAct.this, "最多能买" + String.valueOf(99) + "件", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnReduceCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lower limit is one: 2 becomes 1, but 1 would become 0 and is refused with a
				// toast.
				int oldCount = Integer.parseInt(tvBuyCount.getText().toString());
				int newCount = oldCount - 1;
				if (newCount > 0) {
					tvBuyCount.setText(String.valueOf(newCount));
					changeTotalPay(newCount);
				} else {
					Toast.makeText(BuySkillAct.this, "至少买一件吧", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void changeTotalPay(int buyCount) {
		// The unit price string is parsed as an int on every change; a price of "20" and a count
		// of 3 show "60 金币".
		int totalPay = Integer.parseInt(bbxSkillEntity.getSkillprice()) * buyCount;
		tvTotalPay.setText(String.valueOf(totalPay) + " " + "金币");
	}

	/**
	 * Blanks the pull, refreshing and release labels on both the header proxy (true, false) and
	 * the footer proxy (false, true).
	 */
	private void hidePullScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.pull_refresh_scrollview);

		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(""); // 下拉时显示的提示文字
		startLabels.setRefreshingLabel(""); // 显示刷新中的提示文字
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(""); // 上拉时显示的提示文字
		endLabels.setRefreshingLabel(""); // 显示刷新中的提示文字
		endLabels.setReleaseLabel("");
	}

	@Override
	public void onClick(View view) {
		// Handles only back, the address row and submit; the two count buttons have their own
		// listeners set in initView.
		switch (view.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.choose_address:
			chooseAddressInit();
			break;
		case R.id.save_order:
			try {
				saveOrder();
			} catch(Exception e) {
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存订单
	 */
	private void saveOrder() {
		// The seller is the skill's customerid and the current user is both buyer and creator;
		// price holds the unit price, and the quantity is the current count text, so the server
		// receives both separately.
		final String needPost = bbxSkillEntity.getNeedpost();
		final SkillOrderEntity skillOrder = new SkillOrderEntity(userId, bbxSkillEntity.getCustomerid(),
				bbxSkillEntity.getSkillid());
		skillOrder.setPrice(bbxSkillEntity.getSkillprice());
		skillOrder.setBuycount(tvBuyCount.getText().toString());
		skillOrder.setNeedpost(needPost);
		skillOrder.setSkillpricesuffix(bbxSkillEntity.getSkillpricesuffix());
		skillOrder.setSkilltitle(bbxSkillEntity.getSkilltitle());
		skillOrder.setCreateuserid(userId);
		skillOrder.setStatus(String.valueOf(1));
		skillOrder.setLeavemsg(tvLeaveMsg.getText().toString());
		if ("1".equals(needPost)) {
			// Shows a warning and returns before the confirm dialog, so no request is sent without
			// an address.
			if (Utils.isEmpty(choosedAddressId)) {
				SweetAlertDialog sDialog = new SweetAlertDialog(this);
				sDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				sDialog.setCanceledOnTouchOutside(true);
				sDialog.setTitleText("请选择地址!");
				sDialog.show();
				sDialog.showCancelButton(false);
				return;
			}
			skillOrder.setAddressid(choosedAddressId);
			// The detail is the address text currently shown, coming either from the default
			// address or from the picker.
			skillOrder.setAddressdetail(tvAddress.getText().toString());
		}
		
		SweetAlertDialog sDialog = new SweetAlertDialog(this,
				SweetAlertDialog.WARNING_TYPE);
		sDialog.setCanceledOnTouchOutside(true);
		sDialog.setTitleText("确认提交吗？");
		sDialog.setContentText("提交后邦邦侠会马上为您服务！");
		sDialog.show();

		// The network call happens only on confirm; closing the dialog by touching outside drops
		// the order without a request.
		sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				_saveOrder(skillOrder);
			}
		});
	}
	
	/**
	 * 调用接口保存订单
	 * @param skillOrder
	 */
	private void _saveOrder(SkillOrderEntity skillOrder) {
		// fastjson serialises the whole order entity, and the result travels as the jsonString
		// query parameter next to reqCode "saveOrder".
		String jsonString = JSON.toJSONString(skillOrder);
		
		// Uses a 10-second timeout and no automatic retries, so a failed request reaches onFailure
		// once.
		HttpUtils hu = new HttpUtils(10 * 1000);
		hu.configCurrentHttpCacheExpiry(1000 * 10);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "saveOrder");
		params.addQueryStringParameter("jsonString", jsonString);
		String baseUrl = this.getResources().getString(R.string.server_url);
		String url = new StringBuilder(baseUrl).append("/mobile/skillorder.ered").toString();
		
		// Not cancelable, so the user cannot dismiss it while the request runs; the callbacks turn
		// this same dialog into the result dialog.
		final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("请稍候...");
		pDialog.show();
		pDialog.setCancelable(false);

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
							// The reply is read as a JSON object with a boolean "success" and a
							// "msg" text.
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							// 结果为true则说明保存成功
							if (success) {
								pDialog.setTitleText("保存成功")
										.setConfirmText("确定")
										.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
											
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												back();
											}
										})
										.setConfirmClickListener(
												new SweetAlertDialog.OnSweetClickListener() {

													@Override
													public void onClick(
															SweetAlertDialog sweetAlertDialog) {
														back();
													}
												})
										.changeAlertType(
												SweetAlertDialog.SUCCESS_TYPE);
								// After success, either dialog button or this 1.5-second delayed
								// runnable calls back(), whichever comes first.
								mBackHandler.postDelayed(mBackRunnable, 1500);
							} else {
								// errorCode "1" offers a recharge and passes the reply's totalGold
								// on to the recharge screen; other codes show the server message
								// with a plain confirm button.
								if (jo.getString("errorCode").equals("1")) {
									final String totalGold = jo.getString("totalGold");
									pDialog.setTitleText("提交失败")
											.setContentText(msg)
											.setConfirmText("立即充值")
											.showCancelButton(true)
											.setCancelText("取消")
											.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
												
												@Override
												public void onClick(SweetAlertDialog sweetAlertDialog) {
													doRecharge(totalGold);
												}
											})
											.changeAlertType(
													SweetAlertDialog.WARNING_TYPE);
								} else {
									pDialog.setTitleText("提交失败")
											.setContentText(msg)
											.setConfirmText("确定")
											.changeAlertType(
													SweetAlertDialog.ERROR_TYPE);
								}
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Reuses the progress dialog as an error dialog and lets an outside touch
						// close it.
						pDialog.setTitleText("提交失败")
								.setContentText("网络连接失败！")
								.setConfirmText("确定")
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
						pDialog.setCanceledOnTouchOutside(true);
					}
				});
	}

	/**
	 * Created when the activity is instantiated, so the delayed back() runs on that thread's
	 * looper.
	 */
	Handler mBackHandler = new Handler();
	Runnable mBackRunnable = new Runnable() {
		public void run() {
			back();
		}
	};

	/**
	 * 返回上级界面
	 */
	private void back() {
		Intent intent  = new Intent();
		// The calling screen always receives an OK result, whether or not an order was saved.
		this.setResult(RESULT_OK, intent);
		this.finish();
		// Plays the slide pair opposite to the one used when opening the address and recharge
		// screens.
		this.overridePendingTransition(R.animator.slide_left_in,
				R.animator.slide_right_out);
	}

	/**
	 * 选择地址
	 */
	public void chooseAddressInit() {
		// The picker gets an empty bundle and returns ADDRESS_ID and ADDRESS_DETAIL extras.
		Intent intent = new Intent(this, ChooseAddressAct.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, CHOOSE_ADDRESS);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the address untouched; only a non-empty returned id replaces
		// both the id and the shown text.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_ADDRESS:
				String addressDetail = data.getStringExtra("ADDRESS_DETAIL");
				String addressId = data.getStringExtra("ADDRESS_ID");
				if (Utils.isNotEmpty(addressId)) {
					choosedAddressId = addressId;
					tvAddress.setText(addressDetail);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opened with startActivity, not for a result, so nothing here reacts when the recharge screen
	 * closes; it receives the window title and the reply's total_golds.
	 */
	public void doRecharge(String totalGold) {
		Intent intent = new Intent(this, RechargeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		bundle.putString("total_golds", totalGold);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}
}
