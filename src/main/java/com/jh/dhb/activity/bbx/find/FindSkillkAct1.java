/*
 * Lists the current user's accepted tasks from the local database in a list that can be pulled
 * both down and up, and keeps their counts and statuses in step with the server. onCreate loads a
 * first page of up to pSize rows, newest first, and then schedules a sync half a second later. The
 * sync sends the ids of tasks whose accept status is 0, 5 or 6 to the server and writes the
 * returned fields to both the database and the matching list items. Pulling down prepends rows
 * accepted after maxAcceptTime. Pulling up appends older pages, using an offset that also counts
 * the prepended rows. The adapter, both background tasks and the result handler all share the same
 * taskItemList.
 */
package com.jh.dhb.activity.bbx.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.bbr.FindTaskAct;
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

public class FindSkillkAct1 extends BaseActivity {
	@SuppressWarnings("unused")
	private Button btnBack;
	private PullToRefreshListView taskListBbrView;
	private BangBieRenAdapter bbrAdapter;
	private LinkedList<TaskInfoEntity> taskItemList;
	/**
	 * Page size used by the first load and by each pull-up page.
	 */
	private int pSize = 10;
	/**
	 * Number of pages already loaded. It starts at 1 because initList loads page 0, and it grows
	 * only when a pull-up returns rows.
	 */
	private int index = 1;
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	@SuppressWarnings("unused")
	private MainActivity mainActivity;
	public static final int TASK_DETAIL = 1;
	/**
	 * Rows prepended by pull-down so far. Each one pushes older rows one place further down the
	 * descending order, so pull-up adds this count to its offset.
	 */
	private int dOffset = 0;
	/**
	 * acceptTime used as the lower bound when pulling down. An empty value makes pull-down fetch
	 * every non-removed row instead.
	 */
	private String maxAcceptTime = "";
	private String userId;
	@SuppressWarnings("unused")
	private TextView titleView;

	/**
	 * Main-thread handler that runs msyncTaskDataRunnable after the delay set in syncTaskData.
	 */
	Handler mSyncTaskDataHandler = new Handler();

	Runnable msyncTaskDataRunnable = new Runnable() {

		@Override
		public void run() {
			_syncTaskData();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeRefreshLayout swipeLayout = new SwipeRefreshLayout(this);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
					}
				});

		setContentView(R.layout.bbr_act);
		sUtil = new SharePreferenceUtil(this, "login");

		taskItemList = new LinkedList<TaskInfoEntity>();
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();
		ActivityCollector.addActivity(this);
		// initView must run before syncTaskData, because the sync callback uses bbrAdapter and
		// taskListBbrView. The adapter wraps the same taskItemList that initList fills.
		initList();
		initView();
		syncTaskData();
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.bbr_act_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				FindSkillkAct1.this.finish();
				overridePendingTransition(R.animator.zoomin,
						R.animator.slide_right_out);

			}
		});

		taskListBbrView = (PullToRefreshListView) this
				.findViewById(R.id.task_list_bbr);
		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		taskListBbrView.setMode(PullToRefreshBase.Mode.BOTH);

		titleView = (TextView) findViewById(R.id.action_bar_title_bbr);
		// 设置拉动时显示的内容
		ILoadingLayout startLabels = taskListBbrView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("不要停...");
		startLabels.setRefreshingLabel("就快出来了...");
		startLabels.setReleaseLabel("放开我...");
		// 设置滑动到尽头时显示的内容
		ILoadingLayout endLabels = taskListBbrView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("继续拉...");
		endLabels.setRefreshingLabel("马上就出来...");
		endLabels.setReleaseLabel("松手...");

		taskListBbrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The current date and time are shown as the last-updated label on the pull-down
				// header.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新下拉显示的更新文字
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A new AsyncTask instance is created on each pull, because an AsyncTask can be
				// executed only once.
				new GetDataTaskOnDown().execute();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				new GetDataTaskOnUp().execute();
			}

		});

		taskListBbrView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					public void onLastItemVisible() {

					}

				});
		ListView actualListView = taskListBbrView.getRefreshableView();
		registerForContextMenu(actualListView);

		taskListBbrView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicked positions include the pull-to-refresh header row, so one is
						// subtracted to index the adapter. The same index is passed on so the
						// result can find the row again.
						TaskInfoEntity taskEntity = (TaskInfoEntity) bbrAdapter
								.getItem(position - 1);
						TaskDetail(taskEntity, position - 1);

					}
				});
		bbrAdapter = new BangBieRenAdapter(this, taskItemList);

		actualListView.setFocusable(true);
		actualListView.setAdapter(bbrAdapter);
		Button btnFindTask = (Button) this.findViewById(R.id.find_task);
		btnFindTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initList() {
		try {
			// With the second orderBy argument true, rows come back in descending acceptTime
			// order. Rows with acceptStatus 8 are excluded here and in both pull queries.
			List<TaskInfoEntity> tmpList = db.findAll(Selector
					.from(TaskInfoEntity.class)
					.where("acceptUserId", "=", userId)
					.and("acceptStatus", "!=", 8)
					.orderBy(" acceptTime ", true).limit(pSize).offset(0));
			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					TaskInfoEntity taskEntity = tmpList.get(i);
					String taskId = taskEntity.getTaskId();
					// Each row gets its unread count and its images before it is shown. Rows with
					// no count record keep the count they already had.
					TaskNewMsgCountEntity newTemp = db
							.findFirst(Selector
									.from(TaskNewMsgCountEntity.class)
									.where("taskId", "=", taskId)
									.and("activityType", "=",
											ActivityType.BBRFRAGMENT));
					ArrayList<ImageInfo> imageInfoList = DHBUtils
							.getImageInfoList(FindSkillkAct1.this, taskId, db);
					taskEntity.setImageInfoList(imageInfoList);
					if (Utils.isNotEmpty(newTemp)) {
						taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
					}
				}
				// Because the order is descending, the first row holds the newest acceptTime. It
				// becomes the lower bound for the next pull-down.
				maxAcceptTime = tmpList.get(0).getAcceptTime();
				taskItemList.addAll(tmpList);

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a task's unread count to zero in the database and on the entity, then refreshes the
	 * badge and the list. Any exception, such as no matching count row, is only printed.
	 */
	public void reduceNewMsgCount(TaskInfoEntity taskEntity) {
		try {
			TaskNewMsgCountEntity newMsgEntity = db.findFirst(Selector
					.from(TaskNewMsgCountEntity.class)
					.where("taskId", "=", taskEntity.getTaskId())
					.and("activityType", "=",
							ActivityType.BBRFRAGMENT));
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
	public void syncTaskData() {

		// Defers the server sync by 500 ms on the main thread instead of running it inside
		// onCreate.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable, 500);
	}
	/**
	 * Gathers the ids of accepted tasks with status 0, 5 or 6, then sends them in a single GET
	 * request. Each task in the response updates its database row and every list item with the
	 * same id.
	 */
	public void _syncTaskData() {
		try {

			String taskIds = "";
			List<TaskInfoEntity> tmpList = db.findAll(Selector
					.from(TaskInfoEntity.class)
					.where(" acceptUserId ", "=", userId)
					.and("acceptStatus", "in",
							new int[] { 0, 5, 6 }));

			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					// Builds a comma-joined id list with a trailing comma, which the next step
					// strips. For example, ids a and b give "a,b," and then "a,b".
					taskIds = taskIds + tmpList.get(i).getTaskId() + ",";
				}
			}

			taskIds = taskIds.substring(0, taskIds.length() - 1);
			// The constructor argument is a 5000 ms timeout. Responses are cached for 5 seconds
			// and requests are not retried.
			HttpUtils hu = new HttpUtils(5000);
			hu.configCurrentHttpCacheExpiry(1000 * 5);
			hu.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode",
					"queryAcceptedTaskByIds");

			params.addQueryStringParameter("taskIds", taskIds);
			params.addQueryStringParameter("accept_userid", userId);

			String baseUrl = getResources().getString(R.string.server_url);

			String url = baseUrl + "/mobile/taskdatasync.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						public void onStart() {
						}

						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result;
								JSONObject jo = JSON.parseObject(result);
								Boolean success = jo.getBoolean("success");
								if (success) {

									JSONArray ja = jo.getJSONArray("taskList");
									if (Utils.isNotEmpty(ja)) {
										for (int i = 0; i < ja.size(); i++) {

											JSONObject jo1 = ja
													.getJSONObject(i);

											// A fresh entity carries only the id and the four
											// synced fields. db.update writes just the named
											// columns, so the other stored fields stay as they
											// are.
											TaskInfoEntity taskInfo = new TaskInfoEntity();
											String task_id = jo1
													.getString("task_id");
											int number_of_task = jo1
													.getIntValue("number_of_task");
											int task_status = jo1
													.getIntValue("task_status");
											int total_number_of_task = jo1
													.getIntValue("total_number_of_task");

											taskInfo.setTaskId(task_id);
											taskInfo.setNumberOfTask(number_of_task);
											taskInfo.setTaskStatus(task_status);
											// The server's task_status is stored as both task
											// status and accept status.
											taskInfo.setAcceptStatus(task_status);
											taskInfo.setTotalNumberOfTask(total_number_of_task);
											db.update(taskInfo,
													"numberOfTask",
													"acceptStatus",
													"taskStatus",
													"totalNumberOfTask");

											// A linear scan updates the copies already in the
											// list, so the shown rows change without reloading
											// from the database.
											for (int j = 0; j < taskItemList
													.size(); j++) {
												TaskInfoEntity temp = taskItemList
														.get(j);
												if (task_id.equals(temp
														.getTaskId())) {
													temp.setNumberOfTask(number_of_task);
													temp.setTotalNumberOfTask(total_number_of_task);
													temp.setTaskStatus(task_status);
													temp.setAcceptStatus(task_status);

												}
											}

										}
										// The list is redrawn only when the response contains at
										// least one task.
										bbrAdapter.notifyDataSetChanged();
										taskListBbrView.onRefreshComplete();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void onFailure(HttpException error, String msg) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the task search screen and passes it the home and window titles.
	 */
	private void findTask() {
		Intent intent = new Intent(this, FindTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}

	/**
	 * Opens the task detail screen with the entity and its list position. The screen's result
	 * comes back to onActivityResult under TASK_DETAIL.
	 */
	public void TaskDetail(TaskInfoEntity taskEntity, int position) {

		Intent intent = new Intent(this, BbrTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "我执行的任务");
		bundle.putParcelable("taskEntity", taskEntity);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, TASK_DETAIL);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}

	/**
	 * Applies the status returned from the detail screen to the row at the returned position.
	 * Status 8 removes the row, matching the status that the queries exclude. Status 6 sets both
	 * task status and accept status on that row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case TASK_DETAIL:
				// Both extras default to -1. A missing position therefore skips both updates.
				int accept_status = data.getIntExtra("ACCEPT_STATUS", -1);
				int position = data.getIntExtra("position", -1);
				if (position != -1 && accept_status == 8) {
					taskItemList.remove(position);
					bbrAdapter.notifyDataSetChanged();
					taskListBbrView.onRefreshComplete();
				}
				if (position != -1 && accept_status == 6) {
					((TaskInfoEntity) bbrAdapter.getItem(position))
							.setTaskStatus(accept_status);
					((TaskInfoEntity) bbrAdapter.getItem(position))
							.setAcceptStatus(accept_status);
					bbrAdapter.notifyDataSetChanged();
					taskListBbrView.onRefreshComplete();
				}

			default:
				break;
			}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the chat for a task. It passes the unread count and BBRFRAGMENT as the activity type,
	 * which is the same type used to look up unread counts.
	 */
	public void chatTaskInit(TaskInfoEntity taskEntity, int newMsgCount) {
		Intent intent = new Intent(this, ChatTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("newMsgCount", newMsgCount);
		bundle.putString("activityType", ActivityType.BBRFRAGMENT
				.toString());
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Background load for pull-down. It queries newer rows off the main thread and prepends them
	 * in onPostExecute.
	 */
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {

				// Holds the refresh animation visible for 1.5 seconds before querying.
				Thread.sleep(1500);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			try {
				String userId = sUtil.getUserId();
				String maxTime = maxAcceptTime;
				if (Utils.isNotEmpty(maxAcceptTime)) {

					// Rows newer than maxAcceptTime come back in ascending order. Prepending them
					// one by one leaves the newest at the top. For example, times t1<t2<t3 end up
					// shown as t3, t2, t1 above the existing rows.
					taskList = db
							.findAll(Selector
									.from(TaskInfoEntity.class)
									.where("acceptUserId", "=", userId)
									.and("acceptStatus", "!=", 8)
									.and("acceptTime", ">", maxAcceptTime)
									.orderBy("acceptTime", false));
				} else {
					// Used when nothing has been loaded yet. It fetches every non-removed row for
					// the user, with no page limit.
					taskList = db
							.findAll(Selector
									.from(TaskInfoEntity.class)
									.where("acceptUserId", "=", userId)
									.and("acceptStatus", "!=", 8)
									.orderBy("acceptTime", true));

				}
				if (Utils.isNotEmpty(taskList)) {

					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db
								.findFirst(Selector
										.from(TaskNewMsgCountEntity.class)
										.where("taskId", "=", taskId)
										.and("activityType", "=",
												ActivityType.BBRFRAGMENT));
						ArrayList<ImageInfo> imageInfoList = DHBUtils
								.getImageInfoList(FindSkillkAct1.this, taskId,
										db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					}
				}
			} catch (Exception e) {
			}
			// Any exception during the query is swallowed, and whatever list was built is
			// returned. An empty result just ends the refresh.
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			if (Utils.isNotEmpty(taskList)) {

				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addFirst(taskList.get(i));
					if (i == 0) {
						maxAcceptTime = taskList.get(0).getAcceptTime();
					}
				}
				// Records how many rows were prepended so that pull-up offsets skip past them.
				dOffset = dOffset + taskList.size();
			}
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}

	/**
	 * Background load for pull-up. It reads the next page of older rows and appends it to the
	 * list.
	 */
	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {
				// Waits one second before querying, so the loading footer stays visible.
				Thread.sleep(1000);
				String userid = sUtil.getUserId();
				// Skips the pages already loaded plus any rows prepended since. For example, with
				// pSize 10, index 2 and 3 pulled-down rows, the offset is 23.
				int offset = pSize * index + dOffset;

				taskList = db
						.findAll(Selector
								.from(TaskInfoEntity.class)
								.where("acceptUserId", "=", userid)
								.and("acceptStatus", "!=", 8)
								.orderBy(" acceptTime ", true).limit(pSize)
								.offset(offset));
				if (Utils.isNotEmpty(taskList)) {

					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db
								.findFirst(Selector
										.from(TaskNewMsgCountEntity.class)
										.where("taskId", "=", taskId)
										.and("activityType", "=",
												ActivityType.BBRFRAGMENT));
						ArrayList<ImageInfo> imageInfoList = DHBUtils
								.getImageInfoList(FindSkillkAct1.this, taskId,
										db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					}

				}
			} catch (Exception e) {
			}
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				// The page counter advances only when rows arrive, so an empty pull repeats the
				// same offset next time.
				index++;
			} else {
				// An empty page shows a short toast instead of changing the list.
				Toast.makeText(FindSkillkAct1.this, "别拉我了，已经到最了", Toast.LENGTH_SHORT)
						.show();
			}
			bbrAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}
}
