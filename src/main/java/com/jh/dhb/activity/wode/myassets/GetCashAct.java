/*
 * A screen for withdrawing gold as cash to an Alipay account. onCreate reads the available gold
 * from the launching intent and clears the pull-to-refresh labels. It then finds the views before
 * wiring their listeners. While the amount is typed, its cash value (gold divided by 10) is shown
 * live. Requesting an SMS code starts a 60-second countdown and posts to /mobile/wode.ered.
 * Applying checks the fields locally and then posts to the same endpoint with a different reqCode.
 * On success a dialog appears, and either of its buttons ends the screen with RESULT_OK.
 */
package com.jh.dhb.activity.wode.myassets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import base.org.dhb.frame.widget.MyDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class GetCashAct extends BaseActivity implements View.OnClickListener {

	private Button btnBackToMain;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private EditText etAlipayAccount;
	private EditText etTrueName;
	private EditText etGetCashGoldCount;
	private EditText etSmsCode;
	private TextView tvUseAbleGoldCount;
	private TextView tvGetCash;
	private TextView tvPhoneNum;
	private TextView tvGetCashHintMsg;
	private Button btnApplyGetCash;
	private Button btnGetSmsCode;
	private Intent intent;
	private Bundle bundle;
	private String totalUseableGoldCount;
	private TimeCount time;
	private PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_getcash_act);
		ActivityCollector.addActivity(this);
		// The "login" preferences supply the phone number and user id that both requests send.
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);

		intent = this.getIntent();

		bundle = intent.getExtras();
		// This balance is kept as text, shown as is, and later parsed with Integer.parseInt in
		// applyGetCash; the launching intent must carry extras or the call on bundle fails.
		totalUseableGoldCount = bundle.getString("total_useable_golds");
		// 60000 ms in total with a 1000 ms tick, so the button counts down for about 60 seconds.
		time = new TimeCount(60000, 1000);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_get_cash);

		// The (true, false) proxy is the pull-down header and the (false, true) proxy the footer;
		// every label is blanked, so pulling shows no text.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");

		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");

		// setupViews must run before initViews, because initViews uses the fields it assigns.
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_get_cash_backtomain);
		etAlipayAccount = (EditText) findViewById(R.id.alipay_account);
		etTrueName = (EditText) findViewById(R.id.true_name);
		etGetCashGoldCount = (EditText) findViewById(R.id.get_cash_gold_count);
		etSmsCode = (EditText) findViewById(R.id.sms_code);
		tvUseAbleGoldCount = (TextView) findViewById(R.id.useable_gold_count);
		tvGetCash = (TextView) findViewById(R.id.get_cash);
		tvPhoneNum = (TextView) findViewById(R.id.phone_num);
		tvGetCashHintMsg = (TextView) findViewById(R.id.get_cash_hint_msg);
		btnApplyGetCash = (Button) findViewById(R.id.apply_get_cash);
		btnGetSmsCode = (Button) findViewById(R.id.get_sms_code);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnApplyGetCash.setOnClickListener(this);
		btnGetSmsCode.setOnClickListener(this);
		tvPhoneNum.setText(sUtil.getPhoneNum());
		tvUseAbleGoldCount.setText(totalUseableGoldCount);

		etGetCashGoldCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// For example, typing "25" shows 2.5 and clearing the field shows 0.
				if (Utils.isNotEmpty(s.toString())) {
					String text = s.toString();
					Float rechargeCount = Float.parseFloat(text) / 10;
					tvGetCash.setText(String.valueOf(rechargeCount));
				} else {
					tvGetCash.setText(String.valueOf(0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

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
		case R.id.btn_get_cash_backtomain:
			// Back returns RESULT_OK with the original launching intent as its data, the same
			// result as after a successful application.
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.get_sms_code:
			getSmsCode();
			break;
		case R.id.apply_get_cash:
			applyGetCash();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void applyGetCash() {

		String alipayAccount = this.etAlipayAccount.getText().toString();
		String trueName = this.etTrueName.getText().toString();
		String getCashGoldCount = this.etGetCashGoldCount.getText().toString();
		String smsCode = this.etSmsCode.getText().toString();

		// The checks run in order (account, name, SMS code, amount), and the first failure shows
		// its hint and returns without sending a request.
		if (Utils.isEmpty(alipayAccount)) {
			Utils.showHintMsgOnWaring(GetCashAct.this,
					this.tvGetCashHintMsg, "提现账户不能为空");
			return;
		}

		if (Utils.isEmpty(trueName)) {
			Utils.showHintMsgOnWaring(GetCashAct.this,
					this.tvGetCashHintMsg, "姓名不能为空");
			return;
		}
		
		if (Utils.isEmpty(smsCode)) {
			Utils.showHintMsgOnWaring(GetCashAct.this,
					this.tvGetCashHintMsg, "请输入短信验证码");
			return;
		} 

		if (Utils.isEmpty(getCashGoldCount)) {
			Utils.showHintMsgOnWaring(GetCashAct.this,
					this.tvGetCashHintMsg, "请输入提现金额");
			return;
		}
		if (Utils.isNotEmpty(getCashGoldCount)) {

			// Cash is gold divided by 10, e.g. 123 gold gives 12.3. Amounts below 10 gold (cash
			// under 1) hit the first branch. The upper limit of 50000 equals 500000
			// gold. The balance check uses Integer.parseInt on both values, so the amount must be
			// integer text by this point.
			float getCash = Float.parseFloat(getCashGoldCount) / 10;

			// Traces: 5 gold gives 0.5, which is below 1 and rejected; 600000 gold gives 60000,
			// which is above 50000 and rejected; 300 gold against a balance of "200" passes the
			// limits but shows 金币不足.
			if (getCash < 1) {
				Utils.showHintMsgOnWaring(GetCashAct.this,
						this.tvGetCashHintMsg, "土豪，最少也要提现1块钱哦");
				return;
			} else if (getCash > 50000) {
				Utils.showHintMsgOnWaring(GetCashAct.this,
						this.tvGetCashHintMsg, "土豪，最大提现金额为5万");
				return;
			} else if (Integer.parseInt(getCashGoldCount) > Integer
					.parseInt(totalUseableGoldCount)) {
				Utils.showHintMsgOnWaring(GetCashAct.this,
						this.tvGetCashHintMsg, "金币不足");
				return;
			}
			_applyGetCash(alipayAccount, trueName,smsCode,getCashGoldCount, getCash);
		}
	}

	public void _applyGetCash(String alipayAccount, String trueName,String smsCode,
			String getCashGoldCount, float getCash) {

		// A 5-second timeout and zero retries mean a slow or failed call goes straight to
		// onFailure once.
		HttpUtils hu = new HttpUtils(5 * 1000);
		hu.configCurrentHttpCacheExpiry(1000);		
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// All values travel as query parameters on the POST; getCash is sent as float text such as
		// "12.3", and the gold count as typed.
		params.addQueryStringParameter("reqCode", "applyGetCash");
		params.addQueryStringParameter("userId", sUtil.getUserId());
		params.addQueryStringParameter("alipayAccount", alipayAccount);
		params.addQueryStringParameter("trueName", trueName);
		params.addQueryStringParameter("smsCode", smsCode);
		params.addQueryStringParameter("getCashGoldCount", getCashGoldCount);
		params.addQueryStringParameter("getCash", String.valueOf(getCash));
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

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
					// The reply must be JSON with a boolean "success" and a string "msg"; if a key
					// is missing, the JSONException is caught below and only printed, so no hint
					// appears.
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					if (success) {
						try {
							final MyDialog applyDialog = new MyDialog(GetCashAct.this,
									"提示", "申请成功");
							// Both buttons do the same thing: they dismiss the dialog and end the
							// screen with RESULT_OK.
							applyDialog.setSureButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									applyDialog.dismiss();
									GetCashAct.this.setResult(Activity.RESULT_OK,
											intent);
									finish();
									overridePendingTransition(
											R.animator.slide_left_in,
											R.animator.slide_right_out);

								}
							});
							applyDialog.setCancelButton("取消", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									applyDialog.dismiss();
									GetCashAct.this.setResult(Activity.RESULT_OK,
											intent);
									finish();
									overridePendingTransition(
											R.animator.slide_left_in,
											R.animator.slide_right_out);

								}
							});
							applyDialog.show();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// On refusal, the server's own msg is shown as the failure hint.
						Utils.showHintMsgOnFailure(GetCashAct.this,
								tvGetCashHintMsg, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A network failure on application shows a network hint.
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showHintMsgOnFailure(GetCashAct.this,
						tvGetCashHintMsg, "请检查网络");
			}

		});
	}

	public void getSmsCode() {
		String phoneNum = sUtil.getPhoneNum();
		// If the stored phone number fails validation, only a hint is shown, and neither the timer
		// nor the request starts.
		boolean isPhoneNum = Utils.isPhoneNumberValid(phoneNum);
		if (isPhoneNum) {
			// The timer starts before the request is sent, so the button stays locked for the
			// countdown even when the request fails.
			time.start();
			_getSmsCode(phoneNum);
		} else {
			Utils.showHintMsgOnFailure(GetCashAct.this,
					tvGetCashHintMsg, "错误手机号码");
		}

	}

	public void _getSmsCode(String phoneNum) {
		HttpUtils hu = new HttpUtils(5 * 1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getSmsCodeForGetCash");
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("userId", sUtil.getUserId());

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// This progress hint stays until the success, failure or network hint replaces it.
				Utils.showHintMsgLongTime(GetCashAct.this,
						tvGetCashHintMsg, "正在获取...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					String msg = jo.getString("msg");
					if (success) {
						Utils.showHintMsgOnSuccess(GetCashAct.this,
								tvGetCashHintMsg, msg);
					} else {
						Utils.showHintMsgOnFailure(GetCashAct.this,
								tvGetCashHintMsg, msg);
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException errorr, String msg) {
				Utils.showHintMsgOnFailure(GetCashAct.this,
						tvGetCashHintMsg, "请检查网络");
			}

		});
	}

	/**
	 * Locks the SMS button and shows the seconds left on each tick; for example, 42500 ms left
	 * shows "(42)重新获取". It unlocks the button with the plain label when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetSmsCode.setText("重新获取");
			btnGetSmsCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetSmsCode.setClickable(false);
			btnGetSmsCode.setText("(" + millisUntilFinished / 1000 + ")重新获取");
		}
	}

}
