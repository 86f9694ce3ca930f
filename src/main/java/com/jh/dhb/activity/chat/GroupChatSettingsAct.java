/*
 * Shows the settings screen for a group chat whose "groupid" extra is a task id. It loads that
 * task and its accepted users from the local database, then fills in the publisher's name, photo
 * and task summary, and lists the accepted users in a grid. One second after setup it fetches the
 * accepted-user list from the server, inserts or updates each user and customer record locally,
 * then reloads the list from the database so the grid refreshes. Clearing deletes the group's
 * stored messages after confirmation and sets a flag that is handed back to the caller on exit.
 */
package com.jh.dhb.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.MyDialog;

import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.adapter.AcceptUserAdapter;
import com.jh.dhb.entity.AcceptTaskEntity;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 * 群聊设置
 */
public class GroupChatSettingsAct extends BaseActivity implements
		View.OnClickListener {
	public static final String TMP_PATH = "clip_temp.jpg";// 剪切后得图片临时文件

	private AcceptUserAdapter acceptUserAdapter;

	private Button btnBackToMain;
	private ImageView ivHeadPhoto;
	private TextView tvUserName;
	private TextView tvTaskDetail;
	private LinearLayout llToTaskDetail;
	private GridView acceptUserGridView;
	private Button btnCleaarRecord;

	private TaskInfoEntity taskInfo;
	private Bundle bundle;
	private SharePreferenceUtil sUtil;
	private DbUtils db;
	/**
	 * Stays false until a confirmed deletion has run without error; it is returned under
	 * CLEAR_RECORD when the screen closes.
	 */
	private Boolean clearRecord = false;
	public static final String CLEAR_RECORD = "CLEAR_RECORD";

	private String groupid;

	// 已分配的用户
	private LinkedList<AcceptTaskEntity> acceptTaskItemList;
	private Intent intent;

	/**
	 * getAcceptUserList posts the runnable below on this handler, and onDestroy removes it again.
	 */
	Handler mSyncTaskDataHandler = new Handler();

	Runnable msyncTaskDataRunnable = new Runnable() {
		@Override
		public void run() {
			_getAcceptUserList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_settings_act);
		sUtil = new SharePreferenceUtil(GroupChatSettingsAct.this, "login");
		db = DHBDbUtils.getDb(this);

		intent = getIntent();
		bundle = intent.getExtras();
		// groupid holds a task id: every query in this class matches it against the taskId column.
		groupid = bundle.getString("groupid");
		// The list must exist before initData appends to it, and the adapter keeps this same
		// instance, so later refills show up after notifyDataSetChanged.
		acceptTaskItemList = new LinkedList<AcceptTaskEntity>();
		ActivityCollector.addActivity(this);

		initData();
		setupViews();
		initViews();
	}

	private void initData() {
		try {
			// If no task row matches, findFirst gives null and taskInfo.getTaskId() throws. The
			// catch then leaves the list empty and taskInfo null, and initViews skips the header.
			taskInfo = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", groupid));
			List<AcceptTaskEntity> tempList = db.findAll(Selector
					.from(AcceptTaskEntity.class)
					.where("taskId", "=", taskInfo.getTaskId())
					.orderBy("taskStatus"));
			if (Utils.isNotEmpty(tempList)) {
				acceptTaskItemList.addAll(tempList);
			}
		} catch (Exception e) {
		}
	}

	private void setupViews() {
		btnBackToMain = (Button) findViewById(R.id.btn_settings_backtomain);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_group_chat_settigs);
		tvUserName = (TextView) findViewById(R.id.user_name_group_chat_settigs);
		tvTaskDetail = (TextView) findViewById(R.id.task_detail_group_chat);
		llToTaskDetail = (LinearLayout) findViewById(R.id.to_task_detail);
		acceptUserGridView = (GridView) findViewById(R.id.accept_user_grid_group_chating);
		btnCleaarRecord = (Button) findViewById(R.id.clear_chat_record);
	}

	private void initViews() {
		btnBackToMain.setOnClickListener(this);
		btnCleaarRecord.setOnClickListener(this);
		llToTaskDetail.setOnClickListener(this);
		if (Utils.isNotEmpty(taskInfo)) {
			tvUserName.setText(taskInfo.getFromUserName());
			String headPhotoUrl = taskInfo.getFromUserHeadPhotoUrl();
			if (Utils.isNotEmpty(headPhotoUrl)) {
				ImageLoader.getInstance().displayImage(
						getString(R.string.server_url) + "/"
								+ headPhotoUrl, ivHeadPhoto,
						ImageOptions.getHeadPhotoLoadOption(10));
			} else {
				ivHeadPhoto.setImageResource(R.drawable.head_photo);
			}
			tvTaskDetail.setText(Utils.formatTaskDetail(
					taskInfo.getTaskdetail(), 30));
		}
		// The adapter reads acceptTaskItemList directly, so the sync callback only has to clear
		// and refill that list.
		acceptUserAdapter = new AcceptUserAdapter(this, acceptTaskItemList);
		acceptUserGridView.setAdapter(acceptUserAdapter);
		acceptUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Draws the grid from local data first; the server sync follows one second later.
		getAcceptUserList();
	}

	public void getAcceptUserList() {
		// Each call posts another run 1000 ms later on the handler; nothing repeats on its own.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable, 1000);
	}

	/****
	 * 同步该任务相关联的人员
	 */
	public void _getAcceptUserList() {
		if (!Utils.isEmpty(taskInfo)) {
			String taskId = taskInfo.getTaskId();
			// Sets a 5000 ms timeout, 1000 ms cache expiry and no retries, so a failed request is
			// tried once. The empty onFailure then leaves the local list as it was.
			HttpUtils hu = new HttpUtils(5 * 1000);
			hu.configCurrentHttpCacheExpiry(1000);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "syncAcceptTaskUser");
			params.addQueryStringParameter("taskId", taskId);

			String baseUrl = getResources().getString(R.string.server_url);
			// Sends a GET to this URL with the reqCode and taskId query parameters added above.
			String url = baseUrl + "/mobile/taskdatasync.ered";

			hu.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								final boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result;
								JSONObject jo = new JSONObject(result);
								// A response without success=true changes nothing, local data
								// included.
								Boolean success = jo.getBoolean("success");
								if (success) {
									// 获取任务数据并保存
									JSONArray ja = jo
											.getJSONArray("acceptTaskUserList");
									// An empty array skips the save loop, but the list is still
									// reloaded from the database below.
									if (ja.length() != 0) { // 服务端返回了用户数据
										for (int i = 0; i < ja.length(); i++) {
											JSONObject acceptTaskUserJo = (JSONObject) ja
													.opt(i);
											AcceptTaskEntity acceptTaskEntity = JsonHelper
													.getAcceptTaskInfoByJson(acceptTaskUserJo);
											// Looks the user up by acceptId to choose between
											// insert and update. When the row already exists, only
											// taskStatus, acceptStatus and headPhotoUrl are
											// overwritten and every other stored column is kept.
											AcceptTaskEntity temp = db
													.findFirst(Selector
															.from(AcceptTaskEntity.class)
															.where("acceptId",
																	"=",
																	acceptTaskEntity
																			.getAcceptId()));
											CustomerInfo customerInfo = JsonHelper
													.getCustomerInfoByJson(acceptTaskUserJo);
											if (Utils.isEmpty(temp)) {
												db.save(acceptTaskEntity);
											} else {
												db.update(acceptTaskEntity,
														"taskStatus",
														"acceptStatus",
														"headPhotoUrl");
											}
											// Stores the customer fields parsed from the same JSON
											// object for each user, whether or not the accept row
											// was new.
											db.saveOrUpdate(customerInfo);
										}
									}

									// Clearing first matters because initData appends; without it
									// every row would appear twice. If an exception occurs
									// mid-loop, rows saved so far stay saved, but the list is not
									// reloaded.
									acceptTaskItemList.clear();
									initData();
									acceptUserAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops a sync from starting after the activity is
		// destroyed.
		mSyncTaskDataHandler.removeCallbacks(msyncTaskDataRunnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back button, so the result intent is always set.
		onClick(btnBackToMain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_backtomain:
			Intent intent = new Intent();
			intent.putExtra(CLEAR_RECORD, clearRecord);
			// The caller reads CLEAR_RECORD to decide whether to refresh its messages.
			setResult(RESULT_OK, intent);
			finish();
			// Slides this screen out to the right on closing.
			overridePendingTransition(R.animator.slide_left_in,
					R.animator.slide_right_out);
			break;
		case R.id.to_task_detail:
			TaskDetail();
			break;
		case R.id.clear_chat_record:
			clearRecord();
			break;
		}
	}

	private void clearRecord() {
		try {
			final MyDialog dialog = new MyDialog(GroupChatSettingsAct.this,
					"删除后无法恢复", "继续删除吗？");
			dialog.setSureButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						dialog.dismiss();
						// Removes every stored message whose groupid matches this chat; the value
						// is bound as a query parameter. Runs only when the confirm button is
						// pressed.
						String sql = "delete from cim_message_group where groupid = ?";
						db.execNonQuery(new SqlInfo(sql, groupid));
						// Set only after the delete succeeds; a thrown exception leaves the flag
						// false.
						clearRecord = true;
					} catch (Exception e) {
					}
				}
			});

			dialog.show();
		} catch (Exception e) {

		}
	}

	public void TaskDetail() {
		try {
			// Reads the task from the database again instead of using taskInfo. A missing row
			// makes the next line throw, and the catch means no screen opens.
			TaskInfoEntity taskEntity = db.findFirst(Selector.from(
					TaskInfoEntity.class).where("taskId", "=", groupid));
			// If the logged-in user published the task, ZrbTaskDetailAct opens; otherwise
			// BbrTaskDetailAct opens. Both receive the task parcel with position 0.
			if (sUtil.getUserId().equals(taskEntity.getFromUserId())) {
				Intent intent = new Intent(GroupChatSettingsAct.this,
						ZrbTaskDetailAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("homeTitle", "找人帮");
				bundle.putString("windowTitle", "任务详情");
				bundle.putInt("position", 0);
				bundle.putParcelable("taskEntity", taskEntity);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.animator.slide_right_in,
						R.animator.slide_left_out);
			} else {
				Intent intent = new Intent(GroupChatSettingsAct.this,
						BbrTaskDetailAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("homeTitle", "帮别人");
				bundle.putString("windowTitle", "我执行的任务");
				bundle.putParcelable("taskEntity", taskEntity);
				bundle.putInt("position", 0);
				intent.putExtras(bundle);
				GroupChatSettingsAct.this.startActivity(intent);
				GroupChatSettingsAct.this.overridePendingTransition(
						R.animator.slide_right_in, R.animator.slide_left_out);
			}
		} catch (Exception e) {
		}
	}
}
