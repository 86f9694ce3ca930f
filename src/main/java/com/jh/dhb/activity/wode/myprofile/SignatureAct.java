/*
 * Lets the user edit their personal signature, send it to the server, and return the new value to
 * the calling activity. The save button runs saveSignature. That method checks the text locally,
 * shows a wait dialog and sends a GET "updateUser" request. Only when the server's JSON reports
 * success does it write the signature to the local database, put it in the result Intent under
 * SIGNATURE and finish. The back button finishes with RESULT_CANCELED instead, and both exits use
 * the same zoom-in/slide-out transition.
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

//个性签名
public class SignatureAct extends BaseActivity implements View.OnClickListener{
	/**
	 * Extra key under which the saved signature is placed in the result Intent after a successful
	 * save.
	 */
	public static final String SIGNATURE = "SIGNATURE";	
	private DHBApplication application;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	private Dialog dialog;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private Bundle bundle;
	private Intent intent;
	private String homeTitle;
	private Button btnBackToMain,btnSaveSignature;
	private EditText tvSignature;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_signature_act);
		application = (DHBApplication) getApplicationContext();
		// The "login" preferences file supplies the current user id that is sent with the update
		// request.
		sUtil = new SharePreferenceUtil( this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_signature);
		// getLoadingLayoutProxy(true, false) targets the top indicator and (false, true) the
		// bottom one; all six labels are set to empty strings, so no text appears while pulling,
		// refreshing or releasing.
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");// 刷新时
		startLabels.setReleaseLabel("");// 释放时显示的提示
	    ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
	    endLabels.setPullLabel("");
	    endLabels.setRefreshingLabel("");
	    endLabels.setReleaseLabel("");
		
		// setupViews must run before initViews, because initViews attaches listeners to the
		// buttons that setupViews looks up; in reverse order the button fields would still be
		// null.
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_signature_backtomain);
		btnSaveSignature = (Button) findViewById(R.id.btn_save_signature);
		tvSignature = (EditText) findViewById(R.id.signature);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnSaveSignature.setOnClickListener(this);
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
		case R.id.btn_signature_backtomain:
			setResult(RESULT_CANCELED);
			finish();
			// Called right after finish so the closing screen uses this pair of animations instead
			// of the default transition.
			overridePendingTransition(R.animator.zoomin, R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_signature:
			saveSignature();
			break;
		default:
			break;
		}
	}
	
	public void saveSignature()
	{
		
		final String signature = tvSignature.getText().toString();
		// Validation runs before the dialog is shown, so a rejected entry returns with only a
		// toast and no network call; more than 30 characters, as counted by String.length in
		// UTF-16 units, is refused.
		if(Utils.isEmpty(signature)){
			Toast.makeText(this, "请输入个性签名", Toast.LENGTH_SHORT).show();
			return;
		}else if(signature.length() > 30){
			Toast.makeText(this, "个性签名不能超过30个字", Toast.LENGTH_SHORT).show();
			return;
		}

		// Kept in a field so the asynchronous callbacks below can dismiss the same dialog.
		dialog = DialogFactory.creatRequestDialog(this, "请稍候...");
		dialog.show();
		// The entity carries only the user id and the new signature; after success it is reused
		// for the local update and for the returned extra.
		final com.jh.dhb.entity.UserInfo userInfo = new com.jh.dhb.entity.UserInfo();
		String userId = sUtil.getUserId();
		userInfo.setUserId(userId);
		userInfo.setSignature(signature);
		//提交到服务器
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000 * 1);
		hu.configRequestRetryCount(0);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateUser");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("signature", signature);
		String baseUrl = getResources().getString(R.string.server_url);
		// The request goes to the server_url resource plus "/mobile/wode.ered", with reqCode,
		// userId and signature as query parameters.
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
					// getBoolean throws if "success" is missing or not a boolean; the outer catch
					// then only logs the exception.
					Boolean success = resultInfo.getBoolean("success");
					if(success){//已经提交到服务器
						 try {
							// Only the signature column is written, so other stored fields of the
							// user row keep their values; the local copy changes only after the
							// server has accepted the new value.
							db.update(userInfo, "signature");
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra(SIGNATURE, userInfo.getSignature());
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
				// Network or HTTP errors only close the dialog; the screen stays open with the
				// typed text, so save can be pressed again.
				dialog.dismiss();
			}
		});
	}
}
