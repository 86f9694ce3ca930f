/*
 * Lets the user pick a school from a list cached in the local database and saves the choice to the
 * server. On first use, when the database holds no school rows, onCreate shows a blocking dialog
 * and downloads the list on a worker thread through getSchoolDataFromServer, which reports back to
 * myHandler. Typing in the search box refills schoolList from the database, and tapping a row
 * records the chosen id. Save needs both the text and that id; it sends updateUser and, on
 * success, updates the stored schoolName and returns it under SCHOOL.
 */
package com.jh.dhb.activity.wode.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import base.org.dhb.frame.widget.ClearEditText;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.adapter.SchoolAdapter;
import com.jh.dhb.entity.SchoolEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.DialogFactory;
import com.jh.dhb.utils.JsonHelper;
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
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 所在学校
public class SchoolAct extends BaseActivity implements View.OnClickListener {

	public static final String SCHOOL = "SCHOOL";
	private Intent intent;
	private Button btnBack, btnSave;
	private ClearEditText tvSearch;
	private Bundle bundle;
	private String homeTitle;
	private Dialog dialog;
	private ListView lvSchool;
	private SchoolAdapter schoolAapter;
	private List<SchoolEntity> schoolList;
	private DHBApplication application;
	private SharePreferenceUtil sUtil;
	private UserInfo userInfo;
	private DbUtils db;
	/**
	 * Only set by tapping a row that has a school id; every later text change resets both values
	 * to empty, so save only works while the text still matches a picked row.
	 */
	private String choosedSchoolName, choosedSchoolId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_school_act);
		application = (DHBApplication) getApplicationContext();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		try {
			userInfo = db.findFirst(Selector.from(UserInfo.class).where(
					"userId", "=", sUtil.getUserId()));
			SchoolEntity schoolEntity = db.findFirst(Selector
					.from(SchoolEntity.class));
			// An empty school table means the list has never been downloaded; otherwise the cached
			// rows are used and no request is made.
			if (Utils.isEmpty(schoolEntity)) {
				// The dialog cannot be dismissed by the user; only myHandler dismisses it, once the
				// download finishes or fails.
				dialog = DialogFactory.creatRequestDialog(SchoolAct.this, "");
				dialog.setCancelable(false);
				dialog.show();
				// The download uses a blocking request, so it runs off the main thread and hands
				// its result to myHandler.
				new Thread() {
					@Override
					public void run() {
						getSchoolDataFromServer();
					}
				}.start();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// setupViews must run before initViews, which attaches listeners to the views it looks up.
		setupViews();
		initViews();
	}

	private void setupViews() {
		btnBack = (Button) findViewById(R.id.btn_school_backtomain);
		btnSave = (Button) findViewById(R.id.btn_save_school);
		tvSearch = (ClearEditText) findViewById(R.id.searching_text);
		lvSchool = (ListView) findViewById(R.id.school_list);
		schoolList = new ArrayList<SchoolEntity>();
		schoolAapter = new SchoolAdapter(this, schoolList);
		lvSchool.setAdapter(schoolAapter);
		lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SchoolEntity schoolEntity = (SchoolEntity) schoolAapter
						.getItem(position);
				String schoolId = schoolEntity.getSchoolId();
				// Rows made by waringList carry only a name, so tapping a message row does nothing
				// here.
				if (Utils.isNotEmpty(schoolId)) {
					String schoolName = schoolEntity.getSchoolName();
					// setText fires the text watcher at once, which refills the list and clears
					// both chosen fields. The fields are therefore assigned after this call, and
					// the list is cleared again so the match rows disappear.
					tvSearch.setText(schoolName);
					choosedSchoolName = schoolName;
					choosedSchoolId = schoolId;
					schoolList.clear();
					schoolAapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initViews() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tvSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable editable) {
				try {
					// 初始化清除
					schoolList.clear();
					choosedSchoolName = "";
					choosedSchoolId = "";
					String text = tvSearch.getText().toString();
					if (Utils.isNotEmpty(text)) {
						// Matches any name that contains the typed text and orders the matches by
						// schoolId; for example, typing "一中" finds every name that contains it.
						// Empty text leaves the list empty.
						List<SchoolEntity> temp = db.findAll(Selector.from(
								SchoolEntity.class)
								.where("schoolName", "like", "%" + text + "%")
								.orderBy("schoolId"));
						if (Utils.isNotEmpty(temp)) {
							schoolList.addAll(temp);
						} else {
							waringList("没有匹配的学校...");
						}
					}
					schoolAapter.notifyDataSetChanged();
				} catch (Exception e) {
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
		case R.id.btn_school_backtomain:
			// Leaving without saving reports RESULT_CANCELED, so the caller gets no SCHOOL extra.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.animator.zoomin,
					R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_save_school:
			// The name sent to the server is the box text, which equals the tapped row's name,
			// because any edit after the tap clears choosedSchoolId.
			String schoolName = tvSearch.getText().toString();
			if (Utils.isNotEmpty(schoolName)
					&& Utils.isNotEmpty(choosedSchoolId)) {
				save(schoolName, choosedSchoolId);
			} else {
				waringList("请填写您所在的学校...");
			}
			break;
		default:
			break;
		}
	}

	public void save(final String schoolName, final String schoolId) {
		// A fresh object holding only the user id and the new name; the column-limited update
		// below writes just schoolName.
		final UserInfo userInfo = new UserInfo();
		String userId = sUtil.getUserId();
		userInfo.setUserId(userId);
		userInfo.setSchoolName(schoolName);
		// 10 000 ms timeout, a 1000 ms cache expiry and no retries, so a failed request reaches
		// onFailure after a single attempt.
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "updateUser");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("schoolName", schoolName);
		params.addQueryStringParameter("schoolId", schoolId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Disabled while the request is in flight so that repeated taps do not send
				// duplicate updates.
				btnSave.setEnabled(false);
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
							// The local row is changed only after the server reports success, so a
							// failed save leaves the stored name as it was.
							db.update(userInfo, "schoolName");
							Intent intent = new Intent();
							intent.putExtra(SCHOOL, userInfo.getSchoolName());
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.animator.zoomin,
									R.anim.slide_out_to_bottom);
							btnSave.setEnabled(true);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						btnSave.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					btnSave.setEnabled(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				btnSave.setEnabled(true);
			}
		});
	}

	/**
	 * Runs on the worker thread started in onCreate. It saves each returned school to the database
	 * and then posts the HTTP status in arg1, or 500 if anything throws.
	 */
	public void getSchoolDataFromServer() {
		HttpUtils hu = new HttpUtils(10000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getSchoolData");
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
		try {
			ResponseStream responseStream = hu.sendSync(HttpRequest.HttpMethod.GET, url,
					params);
			String result = responseStream.readString();
			JSONObject jo = new JSONObject(result);
			Boolean success = jo.getBoolean("success");
			// With success false and status 200, nothing is saved and the dialog simply closes;
			// the next visit finds the table still empty and downloads again.
			if (success) {
				JSONArray ja = jo.getJSONArray("schoolList");
				if (Utils.isNotEmpty(ja)) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject schoolJo = (JSONObject) ja.opt(i);
						SchoolEntity school = JsonHelper
								.getSchoolEntity(schoolJo);
						db.save(school);
					}
				}
			}
			int resCode = responseStream.getStatusCode();
			Message msg = new Message();
			msg.arg1 = resCode;
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 500;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and the adapter. Any arg1 other than 200 shows the network failure message in the
	 * list before dismissing.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 200) {
				dialog.dismiss();
			} else {
				waringList("网络加载失败...");
				dialog.dismiss();
			}
		}
	};

	/**
	 * Replaces the list contents with one row whose name is the message, using the list itself as
	 * the place to show status text.
	 */
	public void waringList(String msg) {
		schoolList.clear();
		SchoolEntity s = new SchoolEntity();
		s.setSchoolName(msg);
		schoolList.add(s);
		schoolAapter.notifyDataSetChanged();
	}

}
