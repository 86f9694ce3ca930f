/*
 * Screen where the user sets or changes the login account and password. It prefills the account
 * from the "login" preferences. When the stored change flag is "1", it locks the account field and
 * shows the old-password row. On save it checks the fields, then POSTs an updateUser request to
 * the server. On success it writes the new account to the local database and preferences, sets the
 * flag to "1", and returns the account to the caller with RESULT_OK.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class AccountAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key that carries the saved account back to the calling activity in the RESULT_OK
	 * intent.
	 */
	public final static String ACCOUNT = "ACCOUNT";
	private Bundle bundle;
	private Intent intent;
	private String homeTitle;
	private Dialog dialog;
	private DHBApplication application;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView tvHintMsg,tvPasswordDivider;
	private Button btnBackToMain, btnSaveAccount;
	private LinearLayout llPasswordOld;
	private EditText tvAccount, tvPassword, tvPassword2, tvPasswordOld;
	private SharePreferenceUtil sUtil;
	private DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_account_act);
		application = (DHBApplication) getApplicationContext();
		sUtil = new SharePreferenceUtil(this, "login");
		// Local database handle, used only after a successful server reply to store the new
		// account.
		db = DHBDbUtils.getDb(this);
		
		intent = getIntent();//获取从活动传过来的intent对象
		bundle = intent.getExtras();//获取intent里面的bundle对象

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_account);
		// Blanking every label on both the start and end loading layouts keeps the pull indicators
		// free of text.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("");// 刷新时
		endLabels.setReleaseLabel("");// 上来达到一定距离时，显示的提示

		// setupViews must run first because initViews uses the views it binds; reversing them
		// would cause a NullPointerException.
		setupViews();
		initViews();
		
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_account_backtomain);
		btnSaveAccount = (Button) findViewById(R.id.btn_save_account);
		tvAccount = (EditText) findViewById(R.id.account);
		tvPassword = (EditText) findViewById(R.id.password);
		tvPassword2 = (EditText) findViewById(R.id.password2);
		tvPasswordOld = (EditText) findViewById(R.id.password_old);
		llPasswordOld = (LinearLayout) findViewById(R.id.password_old_ll_account);
		tvPasswordDivider = (TextView) findViewById(R.id.tv_diviver_password_old);

		tvHintMsg = (TextView) findViewById(R.id.hint_msg_account);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnSaveAccount.setOnClickListener(this);

		tvAccount.setText(sUtil.getAccount());
		// 账号已修改过时，账号不可再改，且需要输入旧密码
		if (sUtil.getHasChangeAccount().equals("1")) {
			tvAccount.setEnabled(false);
			llPasswordOld.setVisibility(View.VISIBLE);
			tvPasswordDivider.setVisibility(View.VISIBLE);
		} else {
			llPasswordOld.setVisibility(View.GONE);
			tvPasswordDivider.setVisibility(View.GONE);
		}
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
		// 点击返回按钮
		case R.id.btn_account_backtomain:
			// The caller gets no new account.
			setResult(RESULT_CANCELED);
			finish();
			// Runs after finish so the exit uses these animations instead of the default
			// transition.
			overridePendingTransition(R.animator.zoomin,R.anim.slide_out_to_bottom);
			break;

		// 保存登录信息
		case R.id.btn_save_account:
			saveUser();
			break;
		}

	}

	public void saveUser() {
		String account = tvAccount.getText().toString();
		String password = tvPassword.getText().toString();
		String password2 = tvPassword2.getText().toString();
		String passwordOld = tvPasswordOld.getText().toString();

		// Checks stop at the first failure, show that message, and send no request. For example, a
		// new password "abc" with confirmation "abd" passes the empty checks and stops at the
		// mismatch. The old password is required only when the flag is "1"; otherwise it is sent
		// as an empty string.
		if (Utils.isEmpty(account)) {
			Utils.showHintMsgOnWaring(this, tvHintMsg, "请填写账号");
		} else if (sUtil.getHasChangeAccount().equals("1")&&Utils.isEmpty(passwordOld)) {
			Utils.showHintMsgOnWaring(this, tvHintMsg, "请填写密码");
		} else if (Utils.isEmpty(password)) {
			Utils.showHintMsgOnWaring(this, tvHintMsg, "请填写新密码");
		} else if (Utils.isEmpty(password2)) {
			Utils.showHintMsgOnWaring(this, tvHintMsg, "请填写确认密码");
		} else if (!password.equals(password2)) {
			Utils.showHintMsgOnWaring(this, tvHintMsg, "两次密码不一致");
		} else {
			// Holds only the user id and the new account, which is all the later column update
			// needs.
			final UserInfo userInfo = new UserInfo();
			String userId = sUtil.getUserId();
			userInfo.setUserId(userId);
			userInfo.setAccount(account);
			// 10-second timeout, a one-second cache expiry and zero retries, so a failed save
			// surfaces at once through onFailure.
			HttpUtils httpUtils = new HttpUtils(10 * 1000);
			httpUtils.configCurrentHttpCacheExpiry(1 * 1000L);
			httpUtils.configRequestRetryCount(0);
			// 设置请求参数
			RequestParams params = new RequestParams();
			params.addBodyParameter("reqCode", "updateUser");
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("account", account);
			params.addBodyParameter("password", password);
			params.addBodyParameter("passwordOld", passwordOld);
			final String baseUrl = getResources().getString(R.string.server_url);
			final String url = baseUrl + "/mobile/wode.ered";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							Utils.showHintMsgLongTime(AccountAct.this, tvHintMsg, "请稍候...");
							// Disabling the button stops duplicate submissions while the request
							// is in flight. onFailure and the finally block in onSuccess re-enable
							// it.
							btnSaveAccount.setEnabled(false);
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String str = responseInfo.result;
								JSONObject jsonObject = new JSONObject(str);
								// getBoolean throws if "success" is missing or not a boolean. The
								// outer catch absorbs that, so the screen stays open with the
								// waiting hint still showing.
								Boolean success = jsonObject.getBoolean("success");
								if (success) {
									try {
										// Only the account column is written. If this throws, the
										// preferences stay unchanged and the screen stays open.
										db.update(userInfo, "account");
										sUtil.setAccount(userInfo.getAccount());
										// With the flag at "1", the next opening of this screen
										// locks the account field and requires the old password.
										sUtil.setHasChangeAccount("1");
										Intent intent = new Intent();
										intent.putExtra(AccountAct.ACCOUNT, userInfo.getAccount());
										setResult(RESULT_OK, intent);
										finish();
										overridePendingTransition(R.animator.zoomin,R.anim.slide_out_to_bottom);
										Utils.showHintMsgOnSuccess(AccountAct.this, tvHintMsg, "保存成功");
										btnSaveAccount.setEnabled(true);
									} catch (DbException e) {
										e.printStackTrace();
									}
								} else {
									// Any false result from the server is reported as a wrong old
									// password.
									Utils.showHintMsgOnFailure(AccountAct.this,
											tvHintMsg, "旧密码输入错误");
									btnSaveAccount.setEnabled(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs on every path through onSuccess, so the button is usable
								// again even after a parse or database error.
								btnSaveAccount.setEnabled(true);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP errors land here. The server's message is not shown,
							// only a generic save-failed hint.
							Utils.showHintMsgOnFailure(AccountAct.this, tvHintMsg,
									"保存失败");
							btnSaveAccount.setEnabled(true);
						}

					});
		}
	}
}
