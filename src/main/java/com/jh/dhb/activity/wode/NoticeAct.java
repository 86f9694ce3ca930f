/*
 * A screen that loads the logged-in user's stored record, offers a back button and can open the
 * recharge and cash-out screens. In onCreate it reads the user id from the "login" preferences and
 * loads the matching UserInfo row from the local database, then finds the back button and attaches
 * the click listener. The back button returns RESULT_OK with the launching intent and plays a
 * slide-out animation. The userInfo field is shared state: onCreate fills it from the database,
 * getUserInfo replaces it with the server's copy and writes it back, and doRecharge and getCash
 * read its gold totals.
 */
package com.jh.dhb.activity.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.wode.myassets.GetCashAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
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

public class NoticeAct extends BaseActivity implements View.OnClickListener {

	private Button btnBack, btnGetCash, btnRrecharge;
	/**
	 * Set from the userInfo totals in the getUserInfo success callback.
	 */
	private TextView tvMyGoldCount, tvMyPointsCount;

	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Extras of the launching intent; getExtras returns null when the intent carries none.
	 */
	private Bundle bundle;

	private SharePreferenceUtil sUtil;
	/**
	 * Record for the logged-in user; it stays null if the database lookup in onCreate throws.
	 */
	private UserInfo userInfo;

	private DbUtils db;
	/**
	 * Launching intent, handed back unchanged through setResult when the back button is pressed.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_notice_act);

		// The user id is read from the "login" preferences file, which SettingsAct also opens.
		this.sUtil = new SharePreferenceUtil(this, "login");

		this.db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();

		String userId = sUtil.getUserId();
		// A DbException is only printed, so the screen still opens without a user record.
		try {
			userInfo = db.findById(UserInfo.class, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// setupViews must run first because initViews attaches the listener to the btnBack that
		// setupViews found.
		setupViews();
		initViews();
	}

	private void setupViews() {

		this.btnBack = (Button) findViewById(R.id.btn_my_notice_backtomain);

	}

	private void initViews() {
		btnBack.setOnClickListener(this);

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
		case R.id.btn_my_notice_backtomain:
			// setResult comes before finish so the caller receives RESULT_OK, and the transition
			// call right after finish sets the exit animation, the reverse of the one used when
			// opening the screens below.
			setResult(Activity.RESULT_OK, intent);
			finish();
			this.overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		default:
			break;
		}
	}

	/*
	 * 充值
	 */
	public void doRecharge() {
		// These locals shadow the intent and bundle fields, which stay unchanged.
		Intent intent = new Intent(this, RechargeAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "设置");
		// The total is sent as a string extra, so a total of 250 arrives as "250".
		bundle.putString("total_golds",
				String.valueOf(userInfo.getTotalGold())); // 总金钻
		intent.putExtras(bundle);

		startActivity(intent);
		this.overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}

	/*
	 * 提现
	 */
	public void getCash() {
		Intent intent = new Intent(this, GetCashAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("windowTitle", "提现");
		bundle.putString("total_useable_golds",
				String.valueOf(userInfo.getTotalUsableGold())); // 可用总金钻
		intent.putExtras(bundle);

		startActivity(intent);
		this.overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	/*
	 * 取得用户信息
	 */
	public void getUserInfo() {

		// One attempt with a 10,000 ms timeout, and responses to this instance's GET requests are
		// cached for 3,000 ms.
		HttpUtils hu = new HttpUtils(1000 * 10);
		hu.configCurrentHttpCacheExpiry(1000 * 3);
		hu.configRequestRetryCount(0); // 设置失败重试次数

		String userId = sUtil.getUserId();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getUserInfo");
		params.addQueryStringParameter("userId", userId);

		// The request goes to server_url plus "/mobile/wode.ered", with reqCode=getUserInfo and
		// userId added as query parameters.
		String baseUrl = getResources().getString(R.string.server_url);
		String url = new StringBuilder(baseUrl).append("/mobile/wode.ered")
				.toString();

		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					// onStart, onLoading and onFailure are empty, so a failed request leaves both
					// the record and the screen unchanged.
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
							// getBoolean throws if "success" is absent, and the catch below then
							// skips every later step.
							Boolean success = jo.getBoolean("success");
							if (success) {
								userInfo = JsonHelper.getUserInfo(jo);
								// Only the nine named columns of the row with this entity's id are
								// written. If this throws, userInfo has already been replaced but
								// the text views are not updated.
								db.update(userInfo, "userName",
										"headPhotoUrl", "phoneNum",
										"totalGold", "totalPoints",
										"totalUsableGold", "totalUsablePoints",
										"helpedMeFriendsCount",
										"IhelpedFriendsCount");

								tvMyGoldCount.setText(String.valueOf(userInfo
										.getTotalGold()));
								tvMyPointsCount.setText(String
										.valueOf(userInfo.getTotalPoints()));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {

					}
				});

	}

}
