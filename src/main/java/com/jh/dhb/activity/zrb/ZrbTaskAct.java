/*
 * Shows the signed-in user's own published tasks that nobody has accepted and whose status is not
 * 7. It reads them from the local database newest id first and shows them in a pull-to-refresh
 * list. onCreate loads the first page, builds the views, then schedules a delayed server sync that
 * copies counts and status of open tasks into both the database and the shown rows. Pulling up
 * appends the next page by offset, and pulling down puts rows above maxTaskId in front; index,
 * dOffset and maxTaskId together keep those queries in step with taskItemList. Tapping a row
 * clears its unread count and opens the detail screen, whose result can update or drop that row.
 */
package com.jh.dhb.activity.zrb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import base.org.dhb.frame.alertdialog.AltDogMenuEntity;
import base.org.dhb.frame.alertdialog.MenuAdapter;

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
import com.jh.dhb.adapter.ZhaoRenBangAdapter;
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

public class ZrbTaskAct extends BaseActivity {

	private SharePreferenceUtil sUtil;
	/**
	 * Rows in display order, largest task id first. It is handed to the adapter in initView, and
	 * every change to it here is followed by notifyDataSetChanged.
	 */
	private LinkedList<TaskInfoEntity> taskItemList;
	private AlertDialog taskCategoryMenuDialog;
	private MenuAdapter menuAdapter;
	private ZhaoRenBangAdapter zrbAdapter;
	private MainActivity mainActivity;
	private PullToRefreshListView taskListZrbView; // 下拉listview
	private ListView actualListView;
	private Button btnBack;
	private DbUtils db;

	/**
	 * Page size shared by initList and pull-up; pull-down reads without a limit.
	 */
	private int pSize = 10;
	/**
	 * Pages loaded so far, starting at 1 for the page initList reads. It rises only when pull-up
	 * gets rows; for example, with index 2 and dOffset 0 the next pull-up starts at offset 20.
	 */
	private int index = 1;
	/**
	 * Number of rows pull-down has added in front of the list, less the rows removed after a cancel.
	 */
	private int dOffset = 0;
	private String userId;
	/**
	 * Largest task id loaded so far, or empty if nothing has been read yet; pull-down asks only
	 * for ids above it.
	 */
	private String maxTaskId = "";
	private static final String TAG = "zrbAct";
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	public static final int TASK_DETAIL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zrb_act);
		// The login preferences supply the user id that every query below filters on.
		sUtil = new SharePreferenceUtil(this, "login");
		taskItemList = new LinkedList<TaskInfoEntity>();
		db = DHBDbUtils.getDb(this);
		userId = sUtil.getUserId();
		
		// Registering before the scan means this activity is in the collection too; the instanceof
		// test skips it. If no MainActivity is present, mainActivity stays null.
		ActivityCollector.addActivity(this);
		// The badges are MainActivity's, the screen this one was opened from.
		for (Activity a : ActivityCollector.activities) {
			// If more than one MainActivity is collected, the last one in iteration order is kept.
			if (a instanceof MainActivity) {
				mainActivity = (MainActivity) a;
			}
		}
		// initList must fill taskItemList before initView hands that list to the adapter.
		initList();
		initView();

		// Only schedules the sync; it runs 500 ms later on this thread's handler.
		syncTaskData();

	}

	private void initView() {

		btnBack = (Button) findViewById(R.id.zrb_act_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent, so the caller sees success without data.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.animator.zoomin, R.animator.slide_right_out);
			}
		});
		taskListZrbView = (PullToRefreshListView) findViewById(R.id.task_list_zrb);
		// BOTH turns on both gestures: pull-down loads newer rows, and pull-up loads older ones.
		taskListZrbView.setMode(PullToRefreshBase.Mode.BOTH);

		// (true, false) targets only the header shown while pulling down; the (false, true) proxy
		// below targets only the footer.
		ILoadingLayout startLabels = taskListZrbView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("就快出来了...");// 刷新时
		startLabels.setReleaseLabel("放开我...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = taskListZrbView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("继续拉...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("马上就出来...");// 刷新时
		endLabels.setReleaseLabel("松手...");// 上拉达到一定距离时，显示的提示

		taskListZrbView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Stamps the current date and time as the last-updated label before the load
				// starts.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉过程中要实现的操作
				new GetDataTaskOnDown().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTaskOnUp().execute();
			}
		});

		taskListZrbView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});

		actualListView = taskListZrbView.getRefreshableView();
		actualListView.setHeaderDividersEnabled(true);
		registerForContextMenu(actualListView);

		zrbAdapter = new ZhaoRenBangAdapter(this, taskItemList);
		actualListView.setFocusable(true);
		actualListView.setAdapter(zrbAdapter);

		taskListZrbView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list view reports positions one higher than the adapter index, so the first
				// task arrives as position 1 and is item 0.
				TaskInfoEntity taskEntity = (TaskInfoEntity) zrbAdapter.getItem(position - 1);
				reduceNewMsgCount(taskEntity);
				// The same adjusted index goes to the detail screen, which sends it back so
				// onActivityResult can find the row.
				TaskDetail(taskEntity, (position - 1));
			}
		});
		// 发布找人帮按钮
		Button publishTask = (Button) findViewById(R.id.publish_task);
		publishTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				prePublishTask();
			}
		});
	}

	private void initList() {
		try {
			// First page: the user's unaccepted tasks except status 7, newest id first, ten rows
			// from offset 0.
			List<TaskInfoEntity> tmpList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId)
					.and(" acceptUserId ", "=", null).and("taskStatus", "!=", Integer.valueOf(7)).orderBy("taskId", true)
					.limit(pSize).offset(0));
			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					TaskInfoEntity taskEntity = tmpList.get(i);
					String taskId = taskEntity.getTaskId();
					// Each row's image list is loaded and attached before it enters the list.
					ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(ZrbTaskAct.this, taskId, db);
					taskEntity.setImageInfoList(imageInfoList);
				}
				// Because of the descending order, row 0 holds the largest id, which becomes the
				// floor for pull-down.
				maxTaskId = tmpList.get(0).getTaskId();
				taskItemList.addAll(tmpList);
			}
		} catch (DbException e) {
			// On a database error the list stays empty and maxTaskId stays empty, so the first
			// pull-down reads every matching row.
			Log.e(TAG, "初始化list错误");
		}
	}

	/**
	 * Zeroes a task's unread count in the stored count row for this task under ZRBFRAGMENT, in the
	 * entity, and through MainActivity's badge. If no stored row exists, only the entity and badge
	 * are touched. Any exception is only printed, and it skips the steps after it.
	 */
	public void reduceNewMsgCount(TaskInfoEntity taskEntity) {
		try {
			TaskNewMsgCountEntity newMsgEntity = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=", taskEntity.getTaskId())
					.and("activityType", "=", ActivityType.ZRBFRAGMENT));
			if (newMsgEntity != null) {
				newMsgEntity.setNewMsgCount(0);
				// Writes only the newMsgCount column of that row.
				db.update(newMsgEntity, "newMsgCount");
			}
			taskEntity.setNewMsgCount(0);
			mainActivity.setBadge();
			zrbAdapter.notifyDataSetChanged();
			taskListZrbView.onRefreshComplete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The handler and runnable are fields so that onDestroy can remove the very callback
	 * syncTaskData posted.
	 */
	Handler mSyncTaskDataHandler = new Handler();
	Runnable msyncTaskDataRunnable = new Runnable() {
		public void run() {
			_syncTaskData();
		}
	};

	public void syncTaskData() {
		// Each call posts another run; a second call inside the 500 ms queues a second sync.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable, 500);
	}

	@Override
	protected void onDestroy() {
		// Drops a sync that is still waiting, so it cannot start after the activity is destroyed.
		mSyncTaskDataHandler.removeCallbacks(msyncTaskDataRunnable);
		super.onDestroy();
	}

	/**
	 * Sends the ids of the user's unaccepted tasks with status 0, 1, 2 or 4 to the server in one
	 * GET. It copies the returned counts and status into both the database and every matching row
	 * of taskItemList. A failed request, a false flag or a parse error changes nothing.
	 */
	public void _syncTaskData() {

		try {

			String taskIds = "";
			// This query is not paged, so it covers open tasks that are not yet shown as well as
			// those that are.
			List<TaskInfoEntity> tmpList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId)
					.and(" acceptUserId ", "=", null).and("taskStatus", "in", new int[] { 0, 1, 2, 4 }));

			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					taskIds += tmpList.get(i).getTaskId() + ",";
				}
				// Drops the trailing comma: ids 12 and 15 build "12,15," and become "12,15". With
				// no rows, taskIds stays empty and is still sent.
				taskIds = taskIds.substring(0, taskIds.length() - 1);
			}

			// Uses a 5000 ms timeout, a 5000 ms cache expiry for this request, and no retries.
			HttpUtils hu = new HttpUtils(5000);
			hu.configCurrentHttpCacheExpiry(5000L);
			hu.configRequestRetryCount(0);

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "queryMyTaskByIds");
			params.addQueryStringParameter("taskIds", taskIds);
			String baseUrl = getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/taskdatasync.ered";
			// The callback runs later; the outer try covers only building and sending the request.
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				public void onStart() {
				}

				public void onLoading(long total, long current, boolean isUploading) {
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {

					try {
						String result = responseInfo.result;
						JSONObject jo = JSON.parseObject(result);
						Boolean success = jo.getBoolean("success");
						// A response without the flag fails when the Boolean is unboxed and ends
						// in the catch, like any parse error.
						if (success) {
							JSONArray ja = jo.getJSONArray("taskList");
							if (Utils.isNotEmpty(ja)) {
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									// A fresh entity with only the id and three fields set;
									// db.update writes just those three columns to the stored row
									// for that id.
									TaskInfoEntity taskInfo = new TaskInfoEntity();
									String task_id = jo1.getString("task_id");
									int number_of_task = jo1.getIntValue("number_of_task");
									int task_status = jo1.getIntValue("task_status");
									int total_number_of_task = jo1.getIntValue("total_number_of_task");
									taskInfo.setTaskId(task_id);
									taskInfo.setNumberOfTask(number_of_task);
									taskInfo.setTaskStatus(task_status);
									taskInfo.setTotalNumberOfTask(total_number_of_task);
									db.update(taskInfo, "numberOfTask", "taskStatus", "totalNumberOfTask");
									for (int j = 0; j < taskItemList.size(); j++) {
										TaskInfoEntity temp = taskItemList.get(j);
										// Every shown row with this id gets the new values, so the
										// list matches the database without a reload.
										if (task_id.equals(temp.getTaskId())) {
											temp.setNumberOfTask(number_of_task);
											temp.setTotalNumberOfTask(total_number_of_task);
											temp.setTaskStatus(task_status);
										}
									}
								}
								// The list is redrawn once after the whole array, and only when
								// the array has entries.
								zrbAdapter.notifyDataSetChanged();
								taskListZrbView.onRefreshComplete();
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

	// 上拉加载更多
	private class GetDataTaskOnUp extends AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();

			try {
				// Simulates a background job.
				Thread.sleep(1000);
				String userId = sUtil.getUserId();

				// dOffset moves the start past rows that pull-down put in front. For example, with
				// index 1 and three new rows pulled down, 13 rows are shown, and the offset is 10
				// + 3 = 13, the first unseen row.
				int offset = pSize * index + dOffset;
				taskList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId).and(" acceptUserId ", "=", null)
						.and("taskStatus", "!=", Integer.valueOf(7)).orderBy(" taskId ", true).limit(pSize).offset(offset));
				if (Utils.isNotEmpty(taskList)) {
					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(ZrbTaskAct.this, taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {

			// index rises only on a non-empty page. An empty result, whether from the end of the
			// data or a failed read, shows the toast and retries the same offset next time.
			if (Utils.isNotEmpty(taskList)) {

				for (int i = 0; i < taskList.size(); i++) {

					taskItemList.addLast(taskList.get(i));
				}
				index += 1;
			} else {
				Toast.makeText(ZrbTaskAct.this, "别拉我了，已经到最了", Toast.LENGTH_SHORT).show();
			}

			zrbAdapter.notifyDataSetChanged();
			// onRefreshComplete runs in both branches so the footer spinner always closes.
			taskListZrbView.onRefreshComplete();

			super.onPostExecute(taskList);
		}
	}

	// 下拉刷新最新任务
	private class GetDataTaskOnDown extends AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {

				String userId = sUtil.getUserId();
				// An empty maxTaskId means no page was ever loaded, so the whole matching set is
				// read with no limit.
				if (Utils.isNotEmpty(maxTaskId)) {
					taskList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId).and(" acceptUserId ", "=", null)
							.and("taskStatus", "!=", Integer.valueOf(7)).and("taskId", ">", maxTaskId).orderBy("taskId", true));
				} else {
					taskList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId).and(" acceptUserId ", "=", null)
							.and("taskStatus", "!=", Integer.valueOf(7)).orderBy("taskId", true));
				}

				if (Utils.isNotEmpty(taskList)) {
					for (int i = 0; i < taskList.size(); i++) {

						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=", taskId)
								.and("activityType", "=", ActivityType.ZRBFRAGMENT));
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(ZrbTaskAct.this, taskId, db);
						taskEntity.setImageInfoList(imageInfoList);

						// Rows without a count record keep the newMsgCount they were read with.
						if(Utils.isNotEmpty(newTemp) ){
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					// The new rows go in front of the list in their descending order. maxTaskId
					// takes row 0 of the descending result, which is the largest new id.
					taskItemList.add(i, taskList.get(i));
					if (i == 0) {
						maxTaskId = taskList.get(0).getTaskId();
					}
				}
				// Records how many rows now sit in front of the old ones, so that pull-up's offset
				// still lines up.
				dOffset += taskList.size();
			}
			zrbAdapter.notifyDataSetChanged();
			taskListZrbView.onRefreshComplete();

			super.onPostExecute(taskList);
		}
	}

	public void onResume() {

		super.onResume();
	}

	/**
	 * Shows a dialog with a grid of six task categories, ids 1 to 6; a tap passes the entry's
	 * name, id and icon to publishTask. The dialog is kept in a field so that publishTask can
	 * close it.
	 */
	private void prePublishTask() {
		View altdogMenuView = View.inflate(this, R.layout.altdog_gridview, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		taskCategoryMenuDialog = builder.create();
		taskCategoryMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The menu key closes the dialog; returning false leaves every key, including this
				// one, to the dialog's own handling as well.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				return false;
			}
		});

		GridView altDogMenuGrid = (GridView) altdogMenuView.findViewById(R.id.altdog_menugrid);

		List<AltDogMenuEntity> menuList = new ArrayList<AltDogMenuEntity>();

		AltDogMenuEntity entity1 = new AltDogMenuEntity();
		entity1.setMenuId(1);
		entity1.setMenuImg(R.drawable.kd_dialog);
		entity1.setMenuName("快递");
		entity1.setDrawableResources(R.drawable.oval_kd_btn_selector);

		AltDogMenuEntity entity2 = new AltDogMenuEntity();
		entity2.setMenuId(2);
		entity2.setMenuImg(R.drawable.gy_dialog);
		entity2.setMenuName("公益");
		entity2.setDrawableResources(R.drawable.oval_gy_btn_selector);

		AltDogMenuEntity entity3 = new AltDogMenuEntity();
		entity3.setMenuId(3);
		entity3.setMenuImg(R.drawable.yl_dialog);
		entity3.setMenuName("娱乐");
		entity3.setDrawableResources(R.drawable.oval_yl_btn_selector);

		AltDogMenuEntity entity4 = new AltDogMenuEntity();
		entity4.setMenuId(4);
		entity4.setMenuImg(R.drawable.yd_dialog);
		entity4.setMenuName("运动");
		entity4.setDrawableResources(R.drawable.oval_yd_btn_selector);

		AltDogMenuEntity entity5 = new AltDogMenuEntity();
		entity5.setMenuId(5);
		entity5.setMenuImg(R.drawable.xx_dialog);
		entity5.setMenuName("学习");
		entity5.setDrawableResources(R.drawable.oval_xx_btn_selector);

		AltDogMenuEntity entity6 = new AltDogMenuEntity();
		entity6.setMenuId(6);
		entity6.setMenuImg(R.drawable.pt_dialog);
		entity6.setMenuName("跑腿");
		entity6.setDrawableResources(R.drawable.oval_pt_btn_selector);

		menuList.add(entity1);
		menuList.add(entity2);
		menuList.add(entity3);
		menuList.add(entity4);
		menuList.add(entity5);
		menuList.add(entity6);

		menuAdapter = new MenuAdapter(this, menuList);
		altDogMenuGrid.setAdapter(menuAdapter);
		// Zero spacing lets the grid fill the dialog to its edges.
		taskCategoryMenuDialog.setView(altdogMenuView, 0, 0, 0, 0);
		taskCategoryMenuDialog.show();

		altDogMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AltDogMenuEntity menuEntity = (AltDogMenuEntity) menuAdapter.getItem(position);
				int menuId = menuEntity.getMenuId();
				publishTask(menuEntity.getMenuName(), menuEntity.getMenuId(), menuEntity.getMenuImg());
			}
		});
	}

	public void publishTask(String windowTitle, int taskCategory, int menuDrawId) {
		// Category 1 opens the express form, and any other id opens the general form; both get the
		// same four extras.
		if (taskCategory == 1) {
			Intent intent = new Intent(this, PublishExpressTaskAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putString("windowTitle", windowTitle);
			bundle.putInt("taskCategory", taskCategory);
			bundle.putInt("menuDrawId", menuDrawId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {

			Intent intent = new Intent(this, PublishTaskAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putString("windowTitle", windowTitle);
			bundle.putInt("taskCategory", taskCategory);
			bundle.putInt("menuDrawId", menuDrawId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);

		// Closing the dialog needs the field set by prePublishTask, so this must run only after
		// that dialog has been created.
		taskCategoryMenuDialog.dismiss();
	}

	// 任务详情
	public void TaskDetail(TaskInfoEntity taskEntity, int position) {
		// Started for a result with the row's index, which onActivityResult uses to update or
		// remove that row.
		Intent intent = new Intent(this, ZrbTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找人帮");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("position", position);
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivityForResult(intent, TASK_DETAIL);

		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Otherwise, a missing extra defaults to -1,
		// which skips both branches below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TASK_DETAIL:
				int task_status = data.getIntExtra("TASK_STATUS", -1);
				int position = data.getIntExtra("position", -1);
				// Status 3 is written onto the row and the row is kept.
				if (position != -1 && task_status == 3) {
					((TaskInfoEntity) (zrbAdapter.getItem(position))).setTaskStatus(task_status);
					zrbAdapter.notifyDataSetChanged();
					taskListZrbView.onRefreshComplete();
				}
				if (position != -1 && task_status == 7) {
					// Status 7 drops the row, because the list queries exclude status 7. The
					// position is the adapter index given to TaskDetail, so it indexes
					// taskItemList directly.
					taskItemList.remove(position);
					// The removed row no longer matches the queries, so later offsets count one fewer.
					dOffset -= 1;
					zrbAdapter.notifyDataSetChanged();
					taskListZrbView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void chatTaskInit(TaskInfoEntity taskEntity, int newMsgCount) {

		// Opens the task chat with the unread count and ZRBFRAGMENT as a string. It is started
		// without a result, so the list is not updated when the chat closes.
		Intent intent = new Intent(this, ChatTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找人帮");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("newMsgCount", newMsgCount);
		bundle.putString("activityType", ActivityType.ZRBFRAGMENT.toString());
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);

		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);

	}

}
