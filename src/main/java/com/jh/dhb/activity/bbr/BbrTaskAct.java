/*
 * Shows the tasks the logged-in user has accepted, read from the local database ten rows at a
 * time, newest accept time first. A pull-down puts newer rows at the top and a pull-up adds older
 * rows at the bottom. onCreate loads the first page, builds the views, and half a second later
 * asks the server for fresh counts and statuses of tasks in accept status 0, 5 or 6, writing them
 * to both the database and the shown entries. maxAcceptTime, index and dOffset are shared by the
 * loaders to keep both ends of the list aligned with the queries. Tapping a row opens its detail
 * screen, whose result can drop the row or change its status.
 */
package com.jh.dhb.activity.bbr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.chat.ChatTaskAct;
import com.jh.dhb.adapter.BangBieRenAdapter;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.DHBUtils;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 我执行的任务
 */
public class BbrTaskAct extends BaseActivity{

	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	public static final int TASK_DETAIL = 1;
	private PullToRefreshListView taskListBbrView;
	/**
	 * Handed to bbrAdapter at construction; every change to it is followed by notifyDataSetChanged
	 * so the list redraws.
	 */
	private LinkedList<TaskInfoEntity> taskItemList;
	private BangBieRenAdapter bbrAdapter;
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private String userId;
	private Button btnBack;
	private MainActivity mainActivity;
	/**
	 * Page size, used both as the query limit and as the step in the pull-up offset.
	 */
	private int pSize = 10;
	/**
	 * Count of pages loaded from the bottom, starting at 1 for the page initList loads; it grows
	 * only when a pull-up returns rows.
	 */
	private int index = 1;
	/**
	 * Number of rows added at the top by pull-down, less the rows removed after giving up. Pull-up
	 * adds it to the offset so those rows are not fetched again.
	 */
	private int dOffset = 0;
	/**
	 * Accept time of the newest row shown; pull-down asks only for rows strictly later than this,
	 * and it stays empty until some row has been loaded.
	 */
	private String maxAcceptTime = ""; // 最大接单时间
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbr_act);
		
		sUtil = new SharePreferenceUtil(this, "login");
		taskItemList = new LinkedList<TaskInfoEntity>();
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();
		ActivityCollector.addActivity(this);
		// initList needs db and userId set above, and it fills taskItemList before initView wraps
		// it in the adapter, so the first page shows without a notify call.
		initList();
		initView();
		syncTaskData();
	}
	
	private void initView(){

		btnBack = (Button)findViewById(R.id.bbr_act_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent to whichever screen started this one.
				BbrTaskAct.this.setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.animator.zoomin, R.animator.slide_right_out);
			}
		});
		taskListBbrView = (PullToRefreshListView) findViewById(R.id.task_list_bbr);
		// BOTH turns on the header refresh (pull-down) and the footer refresh (pull-up) routed to
		// the listener below.
		taskListBbrView.setMode(PullToRefreshBase.Mode.BOTH);
		titleView = (TextView)findViewById(R.id.action_bar_title_bbr);
		
		// The (true, false) proxy changes only the header labels; the (false, true) proxy below
		// changes only the footer labels.
		ILoadingLayout startLabels = taskListBbrView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("就快出来了...");// 刷新时
		startLabels.setReleaseLabel("放开我...");// 下拉达到一定距离时，显示的提示
		
		ILoadingLayout endLabels = taskListBbrView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("继续拉...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("马上就出来...");// 刷新时
		endLabels.setReleaseLabel("松手...");// 上拉达到一定距离时，显示的提示

		taskListBbrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示上次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A fresh task per pull, since an AsyncTask instance can be executed only once.
				new GetDataTaskOnDown().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTaskOnUp().execute();
			}
		});

		taskListBbrView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						
					}
				});

		ListView actualListView = taskListBbrView.getRefreshableView();

		registerForContextMenu(actualListView); // 注册上下文菜单 

		taskListBbrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list reports positions one ahead of the adapter, so subtracting 1 gives the
				// index into taskItemList, which is also passed on as the row's position.
				TaskInfoEntity taskEntity = (TaskInfoEntity) bbrAdapter
						.getItem(position - 1);
				TaskDetail(taskEntity, position - 1);
				
			}

		});

		bbrAdapter = new BangBieRenAdapter(this, taskItemList);
		actualListView.setFocusable(true);
		actualListView.setAdapter(bbrAdapter);
		
		Button findTask = (Button)findViewById(R.id.find_task);
		findTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findTask();
			}
		});
	}
	
	
	private void initList(){

		try {
			// First page: the ten newest rows for this user, excluding accept status 8, with no
			// offset.
			List<TaskInfoEntity> tmpList = db.findAll(Selector
					.from(TaskInfoEntity.class)
					.where("acceptUserId", "=", userId)
					.and("acceptStatus", "!=", 8)
					.orderBy(" acceptTime ", true).limit(pSize).offset(0));

			// Rows come sorted newest first, so element 0 carries the latest accept time; with no
			// rows maxAcceptTime stays empty and the first pull-down loads every matching row.
			if (Utils.isNotEmpty(tmpList)) {

				TaskInfoEntity taskEntity;
				for (int i = 0; i < tmpList.size(); i++) {
					taskEntity = tmpList.get(i);
					String taskId = taskEntity.getTaskId();
					// Unread counts are kept per task and activity type; only the BBRFRAGMENT
					// entry counts here.
					TaskNewMsgCountEntity newTemp = (TaskNewMsgCountEntity) db
							.findFirst(Selector.from(TaskNewMsgCountEntity.class)
							.where("taskId", "=", taskId)
							.and("activityType", "=", ActivityType.BBRFRAGMENT));
					
					//查询图片信息
					ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(this, taskId, db);
					taskEntity.setImageInfoList(imageInfoList);
					// With no count row the entity keeps whatever count it already carries.
					if (Utils.isNotEmpty(newTemp)) {
						taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
					}
				}

				// 设置最大接单时间
				maxAcceptTime = tmpList.get(0).getAcceptTime();
				taskItemList.addAll(tmpList);
			}
		} catch (DbException e) {
			// A database error leaves taskItemList empty and maxAcceptTime unset.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 消除任务未读消息数
	 * @param taskEntity
	 */
	public void reduceNewMsgCount(TaskInfoEntity taskEntity) {
		try {
			// Clears the unread count for one task in the database and in the shown entity, then
			// refreshes the badge and the list.
			TaskNewMsgCountEntity newMsgEntity = (TaskNewMsgCountEntity) db
					.findFirst(Selector.from(TaskNewMsgCountEntity.class)
					.where("taskId", "=", taskEntity.getTaskId())
					.and("activityType", "=", ActivityType.BBRFRAGMENT));
			// If no count row exists, newMsgEntity is null and this line throws; the catch
			// swallows it and none of the steps below run.
			newMsgEntity.setNewMsgCount(0);
			db.update(newMsgEntity, "newMsgCount");
			taskEntity.setNewMsgCount(0);
			mainActivity.setBadge();
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created while the activity is built, so the runnable is posted to the main thread's queue.
	 */
	Handler mSyncTaskDataHandler = new Handler();
	Runnable msyncTaskDataRunnable = new Runnable() {
		public void run() {
			_syncTaskData();
		}
	};

	public void syncTaskData() {
		// The sync starts 500 ms later, after onCreate has finished and the first page is on
		// screen.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable, 500);
	}

	@Override
	protected void onDestroy() {
		// Drops a still-pending sync so _syncTaskData never runs after the activity is gone.
		mSyncTaskDataHandler.removeCallbacks(msyncTaskDataRunnable);
		super.onDestroy();
	}

	/**
	 * 与服务器同步任务序号
	 */
	public void _syncTaskData() {

		try {
			String taskIds = "";

			// Only tasks in accept status 0, 5 or 6 are sent; rows in other statuses are never
			// refreshed here.
			List<TaskInfoEntity> tmpList = db.findAll(Selector
					.from(TaskInfoEntity.class)
					.where(" acceptUserId ", "=", userId)
					.and("acceptStatus", "in",
							new int[] { 0, 5, 6 }));
			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					taskIds += tmpList.get(i).getTaskId() + ",";
				}
				// Ids are joined with a trailing comma, e.g. "a,b,", and this cuts it to "a,b"; it
				// runs only when at least one id was appended.
				taskIds = taskIds.substring(0, taskIds.length() - 1);
			}

			// 5000 ms timeout, a 5000 ms cache lifetime and no retries; onFailure is empty, so a
			// failed request changes nothing until the screen is opened again.
			HttpUtils hu = new HttpUtils(5000);
			hu.configCurrentHttpCacheExpiry(5000L);
			// 失败重新请求的次数
			hu.configRequestRetryCount(0);

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode",
					"queryAcceptedTaskByIds");
			params.addQueryStringParameter("taskIds", taskIds);
			params.addQueryStringParameter("accept_userid", userId);
			
			String baseUrl = this.getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/taskdatasync.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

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
						JSONObject jo = JSON.parseObject(result);
						// If "success" is absent, the null Boolean throws on unboxing in the if,
						// and the catch below swallows it.
						Boolean success = jo.getBoolean("success");
						if (success) {
							JSONArray ja = jo.getJSONArray("taskList");
							if (Utils.isNotEmpty(ja)) {
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									// A fresh entity carrying only the id and four values; the
									// update names exactly those four columns, so other stored
									// fields stay as they are.
									TaskInfoEntity taskInfo = new TaskInfoEntity();
									String task_id = jo1.getString("task_id");
									int number_of_task = jo1
											.getIntValue("number_of_task");
									int task_status = jo1
											.getIntValue("task_status");
									int total_number_of_task = jo1
											.getIntValue("total_number_of_task");										

									taskInfo.setTaskId(task_id);
									taskInfo.setNumberOfTask(number_of_task);
									taskInfo.setTaskStatus(task_status);
									// The server's task_status is written to both taskStatus and
									// acceptStatus, here and in the shown entries.
									taskInfo.setAcceptStatus(task_status);
									taskInfo.setTotalNumberOfTask(total_number_of_task);
									
									db.update(taskInfo, "numberOfTask",
											"acceptStatus", "taskStatus",
											"totalNumberOfTask");

									// Linear scan of the shown rows; each entry with this task_id
									// is patched in place, so the screen matches the database
									// without reloading.
									for (int j = 0; j < taskItemList.size(); j++) {
										TaskInfoEntity temp = taskItemList
												.get(j);
										if (task_id.equals(temp.getTaskId())) {
											temp.setNumberOfTask(number_of_task);
											temp.setTotalNumberOfTask(total_number_of_task);
											temp.setTaskStatus(task_status);
											temp.setAcceptStatus(task_status);
										}
									}
								}
							} else {
								// A false flag or an empty taskList returns early and skips the
								// redraw below.
								return;
							}

						} else {
							return;
						}

						bbrAdapter.notifyDataSetChanged();
						taskListBbrView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void findTask(){

		Intent intent = new Intent(BbrTaskAct.this, FindTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);

	
	}
	
	/**
	 * The position travels to the detail screen and comes back in its result so onActivityResult
	 * can find the same row.
	 */
	public void TaskDetail(TaskInfoEntity taskEntity, int position) {

		Intent intent = new Intent(BbrTaskAct.this, BbrTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "我执行的任务");
		bundle.putParcelable("taskEntity", taskEntity);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, TASK_DETAIL);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TASK_DETAIL:
				// Both extras default to -1, so a result missing either one changes nothing.
				int accept_status = data.getIntExtra("ACCEPT_STATUS", -1);
				int position = data.getIntExtra("position", -1);
				if (position != -1 && accept_status == 8) {
					// Status 8 is excluded by every query here, so the row is dropped from the
					// screen to match.
					taskItemList.remove(position);
					// The removed row no longer matches the queries, so later offsets count one fewer.
					dOffset -= 1;
					bbrAdapter.notifyDataSetChanged();
					taskListBbrView.onRefreshComplete();
				}
				
				// Status 6 keeps the row but updates both status fields of the shown entity in
				// place.
				if (position != -1 && accept_status == 6) {
					((TaskInfoEntity) (bbrAdapter.getItem(position)))
							.setTaskStatus(accept_status);
					((TaskInfoEntity) (bbrAdapter.getItem(position)))
							.setAcceptStatus(accept_status);
					bbrAdapter.notifyDataSetChanged();
					taskListBbrView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the chat for one task, passing the unread count and the activity type as a string.
	 */
	public void chatTaskInit(TaskInfoEntity taskEntity, int newMsgCount) {

		Intent intent = new Intent(BbrTaskAct.this, ChatTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("newMsgCount", newMsgCount);
		bundle.putString("activityType", ActivityType.BBRFRAGMENT.toString());
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	@Override
	public void onResume() {

        super.onResume();
	}

	/**
	 * Pull-down loader: queries on a background thread, then puts the new rows at the top on the
	 * main thread.
	 */
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {
				// Simulates a background job.
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			String userId = "";
			String tempTime = "";

			try {
				userId = sUtil.getUserId();
				tempTime = maxAcceptTime;

				// With a known newest time only later rows are fetched, in ascending order, so
				// onPostExecute can push each to the top.
				if (Utils.isNotEmpty(maxAcceptTime)) {
					// 增量刷新数据
					taskList = db.findAll(Selector
							.from(TaskInfoEntity.class)
							.where("acceptUserId", "=", userId)
							.and("acceptStatus", "!=",
									8)
							.and("acceptTime", ">", maxAcceptTime)
							.orderBy("acceptTime", false));
				} else {
					// With no newest time yet, every matching row is fetched in ascending order.
					taskList = db.findAll(Selector
							.from(TaskInfoEntity.class)
							.where("acceptUserId", "=", userId)
							.and("acceptStatus", "!=",
									8)
							.orderBy("acceptTime", false));
				}

				if (Utils.isNotEmpty(taskList)) {

					TaskInfoEntity taskEntity;
					for (int i = 0; i < taskList.size(); i++) {
						taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = (TaskNewMsgCountEntity) db
								.findFirst(Selector.from(TaskNewMsgCountEntity.class)
								.where("taskId", "=", taskId)
								.and("activityType", "=",
										ActivityType.BBRFRAGMENT));

						//查询图片信息
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(BbrTaskAct.this, taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					}

					return taskList;

				}
			} catch (Exception e1) {

			}

			// Any exception above is swallowed; taskList is returned as it stood, which may be the
			// query result with only some rows given counts and images.
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {

			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					// Rows arrive oldest first and each goes to the front: with times t1 < t2 the
					// list becomes [t2, t1, ...] and maxAcceptTime ends as t2.
					taskItemList.addFirst(taskList.get(i));
					if (i == taskList.size() - 1) {
						maxAcceptTime = taskList.get(i).getAcceptTime();
					}
				}
				// Rows added at the top push older rows down, so later pull-up offsets skip them
				// as well.
				dOffset += taskList.size();
			}
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}

	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {
				// Simulates a background job.
				Thread.sleep(1000);

				String userid = sUtil.getUserId();
				// Skips every row already shown: after the first page (index 1) and two
				// pulled-down rows (dOffset 2), offset = 10 * 1 + 2 = 12.
				int offset = pSize * index + dOffset;

				taskList = db.findAll(Selector
						.from(TaskInfoEntity.class)
						.where("acceptUserId", "=", userid)
						.and("acceptStatus", "!=", 8)
						.orderBy(" acceptTime ", true).limit(pSize)
						.offset(offset));

				if (Utils.isNotEmpty(taskList)) {

					TaskInfoEntity taskEntity;
					for (int i = 0; i < taskList.size(); i++) {
						taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = (TaskNewMsgCountEntity) db
								.findFirst(Selector.from(TaskNewMsgCountEntity.class)
								.where("taskId", "=", taskId)
								.and("activityType", "=", ActivityType.BBRFRAGMENT));

						//查询图片信息
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(BbrTaskAct.this, taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					}

					return taskList;

				}

			} catch (Exception e1) {

			}

			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {

			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				// The page count grows only when rows arrived, so an empty pull-up asks for the
				// same offset next time.
				index++;
			} else {
				// An empty result means no older rows remain; the user is told the end of the list
				// has been reached.
				Toast.makeText(BbrTaskAct.this, "别拉我了，已经到最了",
						Toast.LENGTH_SHORT).show();
			}
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}
}
