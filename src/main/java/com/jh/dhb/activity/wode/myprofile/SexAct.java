/*
 * Lets the user set their sex with two checkboxes that are kept mutually exclusive, and saves the
 * choice to the server. onCreate loads the current user's stored UserInfo to preselect a box and
 * clears the pull-to-refresh labels. The boxes can be toggled directly or through their
 * surrounding rows. saveSex sends updateUser and, on success, writes the sex column locally and
 * returns the value under SEX.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import base.org.dhb.frame.widget.checkbox.SmoothCheckBox;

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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

// 性别
public class SexAct extends BaseActivity implements View.OnClickListener {

	public static final String SEX = "SEX";
	private Intent intent;
	private Button btnBackToMain, btnSaveSex;
	private Bundle bundle;
	private String homeTitle;
	private Dialog dialog;
	private LinearLayout llSexMale, llSexFemale;
	private SmoothCheckBox scbSexMale, scbSexFemale;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private DHBApplication application;
	private SharePreferenceUtil sUtil;
	private UserInfo userInfo;
	private DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_sex_act);
		application = (DHBApplication) getApplicationContext();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		try {
			// The stored record is only read to preselect a box; saving builds a separate object.
			userInfo = db.findFirst(Selector.from(UserInfo.class).where(
					"userId", "=", sUtil.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_sex);
		// Clears the pull, refreshing and release labels on both the start and end loading
		// layouts, so dragging the scroll view shows no text.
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
		// setupViews looks up the views that initViews then reads and attaches listeners to.
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_sex_backtomain);
		btnSaveSex = (Button) findViewById(R.id.btn_save_sex);
		scbSexMale = (SmoothCheckBox) findViewById(R.id.scb_sex_male);
		scbSexFemale = (SmoothCheckBox) findViewById(R.id.scb_sex_female);
		llSexMale = (LinearLayout) findViewById(R.id.ll_sex_male);
		llSexFemale = (LinearLayout) findViewById(R.id.ll_sex_female);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnSaveSex.setOnClickListener(this);
		String sex = userInfo.getSex();
		// Only the exact stored value compared here selects the female box; any other value,
		// including none, preselects male.
		if (Utils.isNotEmpty(sex) && sex.equals("女")) {
			scbSexFemale.setChecked(true);
		} else {
			scbSexMale.setChecked(true);
		}
		llSexMale.setOnClickListener(this);
		llSexFemale.setOnClickListener(this);
		// Checking either box unchecks the other, which keeps at most one box checked; unchecking
		// a box leaves the other one unchanged.
		scbSexMale
				.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox,
							boolean isChecked) {
						if (isChecked) {
							scbSexFemale.setChecked(false, false);
						}
					}
				});

		scbSexFemale
				.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(SmoothCheckBox checkBox,
							boolean isChecked) {
						if (isChecked) {
							scbSexMale.setChecked(false, false);
						}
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
		case R.id.btn_sex_backtomain:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.animator.zoomin,
					R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_sex:
			saveSex();
			break;
		// Tapping a row sets both boxes explicitly, so the row picks its option whatever state the
		// boxes were in.
		case R.id.ll_sex_male:
			scbSexMale.setChecked(true, true);
			scbSexFemale.setChecked(false, false);
			break;
		case R.id.ll_sex_female:
			scbSexMale.setChecked(false, false);
			scbSexFemale.setChecked(true, true);
			break;
		default:
			break;
		}
	}

	public void saveSex() {
		// Female is tested last, so it wins if both boxes are somehow checked; with neither box
		// checked, the empty sex is still sent.
		String sex = "";
		if (scbSexMale.isChecked()) {
			sex = "男";
		}
		if (scbSexFemale.isChecked()) {
			sex = "女";
		}
		final UserInfo userInfo = new UserInfo();
		String userId = sUtil.getUserId();
		userInfo.setUserId(userId);
		userInfo.setSex(sex);
		// 10 000 ms timeout, a 1000 ms cache expiry and no retries, the same setup as the school
		// save.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateUser");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("sex", sex);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Disabled while the request is pending so that repeated taps do not send
				// duplicate updates.
				btnSaveSex.setEnabled(false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Boolean success = new JSONObject(result)
							.getBoolean("success");
					if (success) {
						try {
							// Writes only the sex column for this user, and only after the server
							// confirms, so the local record changes only when the server has the
							// new value.
							db.update(userInfo, "sex");
							Intent intent = new Intent();
							// The caller receives the saved value under SEX together with
							// RESULT_OK.
							intent.putExtra(SEX, userInfo.getSex());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.animator.zoomin,
									R.anim.slide_out_to_bottom);
							btnSaveSex.setEnabled(true);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						btnSaveSex.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					btnSaveSex.setEnabled(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the button is re-enabled and the screen stays open so the
				// user can retry.
				btnSaveSex.setEnabled(true);
			}
		});
	}

}
