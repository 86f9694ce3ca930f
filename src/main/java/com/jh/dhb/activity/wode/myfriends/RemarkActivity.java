/*
 * Edits one friend's remark name. onCreate loads the friend from the local database by the
 * friendId extra and pre-fills the text field. Saving sends the name to the server. Only when the
 * JSON reply has success true does it update the local row, return the name under REMARKNAME with
 * RESULT_OK and close. An HTTP failure or a false reply leaves the screen open with nothing
 * changed.
 */
package com.jh.dhb.activity.wode.myfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.org.dhb.frame.widget.ClearEditText;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.entity.FriendEntity;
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

public class RemarkActivity extends BaseActivity implements View.OnClickListener {

	public static final String REMARKNAME = "REMARK_NAME";

	private SharePreferenceUtil sUtil;

	private Button btnBackToFriendsDetailsAct;
	private Button btnSaveRemark;
	private ClearEditText etRemark;

	private Bundle bundle;
	private Intent intent;

	private FriendEntity friendEntity;

	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_friends_remark_act);

		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);

		intent = getIntent();
		bundle = intent.getExtras();
		String friendId = bundle.getString("friendId");

		// If the query throws, neither setUpView nor initView runs, so the buttons get no
		// listeners. If no row matches, friendEntity is null and initView throws after the
		// listeners are set, and this catch logs that as well.
		try {
			friendEntity = db.findFirst(Selector.from(FriendEntity.class).where(
					"friendId", "=", friendId));
			setUpView();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 查找控件
	 */
	private void setUpView() {

		btnBackToFriendsDetailsAct = (Button) findViewById(R.id.btn_back_to_friends_details_act);
		btnSaveRemark = (Button) findViewById(R.id.btn_save_remark);
		etRemark = (ClearEditText) findViewById(R.id.et_remark);

	}

	private void initView() {

		btnSaveRemark.setOnClickListener(this);
		btnBackToFriendsDetailsAct.setOnClickListener(this);
		String remark = friendEntity.getRemarkName();
		if (Utils.isNotEmpty(remark))
			etRemark.setText(friendEntity.getRemarkName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_remark:
			saveRemarkName();
			break;

		// Closing here sets no result, so the caller gets RESULT_CANCELED and keeps its old name.
		case R.id.btn_back_to_friends_details_act:
			finish();
			overridePendingTransition(R.animator.zoomin,
					R.anim.slide_out_to_bottom);

		default:
			break;
		}

	}

	/**
	 * 保存备注名
	 */
	public void saveRemarkName() {

		// 备注名
		String remarkName = etRemark.getText().toString();

		// 数据库表
		String friendId = friendEntity.getFriendId();

		// 服务器
		String friendUserId = friendEntity.getFriendUserId();

		// This local entity shadows the field and carries only friendId and remarkName. The
		// callback below uses it, so the database update writes just the remark column of that
		// friend's row.
		FriendEntity friendEntity = new FriendEntity();
		String userId = sUtil.getUserId();

		friendEntity.setFriendId(friendId);
		friendEntity.setRemarkName(remarkName);

		// The request uses a 10000 ms timeout, a one-second cache expiry and no retries, so each
		// save makes a single attempt.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000L);
		hu.configRequestRetryCount(0);

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("reqCode", "setRemarkName");

		params.addQueryStringParameter("friendId", friendId);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("friendUserId", friendUserId);
		// The remark is sent as entered. An empty field therefore sends an empty remark and, on
		// success, stores it; the detail screen then shows the friend's own name.
		params.addQueryStringParameter("remarkName", remarkName);

		String serverUrl = getResources().getString(R.string.server_url);
		// All parameters travel in the query string of a GET to server_url +
		// "/mobile/friend.ered".
		String url = serverUrl + "/mobile/friend.ered";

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
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						try {

							String result = responseInfo.result;
							JSONObject jsonObject = new JSONObject(result);
							// getBoolean throws if "success" is missing or not a boolean. The
							// outer catch then logs the exception and the screen stays open.
							Boolean success = jsonObject.getBoolean("success");
							if (success) {
								try {

									// The local row changes only after the server accepts the new
									// name, so both hold the same remark when the result is
									// returned.
									db.update(friendEntity, "remarkName");
									Intent intent = new Intent();
									intent.putExtra(REMARKNAME,
											friendEntity.getRemarkName());

									RemarkActivity.this.setResult(
											RESULT_OK, intent);

									RemarkActivity.this.finish();

									overridePendingTransition(
											R.animator.zoomin,
											R.anim.slide_out_to_bottom);

								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Nothing is done on failure: no message is shown and the screen stays open
					// for another try.
					@Override
					public void onFailure(HttpException error, String info) {

					}
				});
	}
}
