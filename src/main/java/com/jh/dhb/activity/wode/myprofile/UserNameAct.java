/*
 * Lets the user edit their name or nickname, send it to the server, and return the new value to
 * the calling activity. Tapping save runs saveUser, which validates the text, shows a wait dialog
 * and sends a GET "updateUser" request. When the server's JSON reports success, saveUser stores
 * the name in the local database and in the "login" preferences as the nickname. It then returns
 * the name under USER_NAME and finishes. The back button finishes with RESULT_CANCELED, and both
 * exits use the same transition.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.DialogFactory;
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

//姓名/昵称
public class UserNameAct extends BaseActivity implements View.OnClickListener{
	/**
	 * Extra key for the saved name in the result Intent.
	 */
	public static final String USER_NAME = "USER_NAME";	
	private DHBApplication application;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private Dialog dialog;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private Bundle bundle;
	private Intent intent;
	private String homeTitle;
	private Button btnBackToMain,btnSaveUser;
	private EditText tvUserName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_user_name_act);
		application = (DHBApplication) getApplicationContext();
		// The "login" preferences supply the user id and later receive the new nickname.
		sUtil = new SharePreferenceUtil( this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_username);
		// Empty strings for the pull, refreshing and release labels at both the top and the bottom
		// hide all indicator text during the pull gesture.
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 释放时显示的提示
	    ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
	    endLabels.setPullLabel("");
	    endLabels.setRefreshingLabel("");
	    endLabels.setReleaseLabel("");
		
		// setupViews fills the button fields that initViews then attaches listeners to, so this
		// order is required.
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_user_name_backtomain);
		btnSaveUser = (Button) findViewById(R.id.btn_save_user_name);
		tvUserName = (EditText) findViewById(R.id.user_name);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnSaveUser.setOnClickListener(this);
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
		case R.id.btn_user_name_backtomain:
			setResult(RESULT_CANCELED);
			finish();
			// Runs after finish so the exit animation replaces the default one.
			overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_user_name:
			saveUser();
			break;
		default:
			break;
		}
	}
	
	public void saveUser()
	{
		final String userName = tvUserName.getText().toString();
		// Checks run before any dialog or request; empty input and names longer than 10 characters
		// (String.length) return after a toast.
		if(Utils.isEmpty(userName)){
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}else if(userName.length() > 10){
			Toast.makeText(this, "姓名不能超过15个字", Toast.LENGTH_SHORT).show();
			return;
		}

		dialog = DialogFactory.creatRequestDialog(this, "请稍候...");
		dialog.show();
		// The entity holds only the id and new name, and is reused after success for the database
		// update, the preference and the result extra.
		final com.jh.dhb.entity.UserInfo userInfo = new com.jh.dhb.entity.UserInfo();
		String userId = sUtil.getUserId();
		userInfo.setUserId(userId);
		userInfo.setUserName(userName);
		//提交到服务器
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000 * 1);
		hu.configRequestRetryCount(0);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateUser");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("userName", userName);
		String baseUrl = getResources().getString(R.string.server_url);
		// The endpoint and reqCode match the signature screen; only the userName parameter
		// differs.
		String url = baseUrl+"/mobile/wode.ered";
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
					
					String info = responseInfo.result;
					JSONObject resultInfo = new JSONObject(info);
					// A missing or non-boolean "success" field throws, and the outer catch only
					// logs it.
					Boolean success = resultInfo.getBoolean("success");
					if(success){//已经提交到服务器
						 try {
							// Updates just the userName column of the local row, then mirrors the
							// name into preferences via setNickName, so both stores change only
							// after server success.
							db.update(userInfo, "userName");
							sUtil.setNickName(userInfo.getUserName());
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra(USER_NAME, userInfo.getUserName());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}else{
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network or HTTP failure only the dialog closes, leaving the screen open for
				// another attempt.
				dialog.dismiss();
			}
		});
	}
}
