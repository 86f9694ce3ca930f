/*
 * Shows, in a pull-to-refresh list, the tasks the logged-in user published that have a null
 * acceptUserId, read from the local xUtils database together with each task's images and
 * unread-message count for the ZRBFRAGMENT activity type. onCreate loads the first page into
 * taskItemList, which the adapter built in onCreateView displays. Pull-down and every onResume
 * prepend rows newer than maxTaskId, and pull-up appends the next page at an offset built from
 * index and dOffset. refreshList schedules a delayed pass that re-reads status, numbers and unread
 * counts for rows already shown. The publish button opens a six-category menu that leads to one of
 * two publish screens, and tapping a row clears its unread count and opens its detail screen.
 */
package com.jh.dhb.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import base.org.dhb.frame.alertdialog.AltDogMenuEntity;
import base.org.dhb.frame.alertdialog.MenuAdapter;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.ChatTaskAct;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;
import com.jh.dhb.activity.zrb.PublishTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.adapter.ZhaoRenBangAdapter;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.BaseFragment;
import com.jh.dhb.utils.DHBUtils;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZhaoRenBangFragment extends BaseFragment {
	private View view;
	private MainActivity mainActivity;
	private SharePreferenceUtil sUtil;
	private PullToRefreshListView taskListZrbView;
	private ListView actualListView;
	private ZhaoRenBangAdapter zrbAdapter;
	/**
	 * Backing list handed to ZhaoRenBangAdapter; the load tasks and _refreshList change this list
	 * or its entries and then call notifyDataSetChanged so the adapter redraws.
	 */
	private LinkedList<TaskInfoEntity> taskItemList;
	private AlertDialog taskCategoryMenuDialog;
	private MenuAdapter menuAdapter;
	private DbUtils db;
	private int pSize = 10;// 每页显示的条数
	private int index = 1;// 上拉加载的页数
	private int dOffset = 0;// 数据库分页偏移量
	/**
	 * taskId of the top row shown, used by GetDataTaskOnDown to fetch only newer rows; while it is
	 * empty, a pull-down fetches every matching row.
	 */
	private String maxTaskId = "";
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the fragment;
	 * refreshList uses it to delay _refreshList.
	 */
	Handler mRefreshListHandler = new Handler();
	Runnable mRefreshListRunnable = new Runnable() {
		public void run() {
			_refreshList();
		}
	};

	public static ZhaoRenBangFragment newInstance() {
		return new ZhaoRenBangFragment();
	}

	/**
	 * Loads page one (offset 0, pSize rows) synchronously so the list has data before onCreateView
	 * builds the adapter; a DbException only logs and leaves the list empty.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sUtil = new SharePreferenceUtil(getActivity(), "login");
		mainActivity = (MainActivity) getActivity();
		taskItemList = new LinkedList<TaskInfoEntity>();
		db = DHBDbUtils.getDb(getActivity());
		try {
			String userId = sUtil.getUserId();
			// Sorted by taskId with the descending flag set, so the newest task comes first,
			// matching the order GetDataTaskOnDown prepends in.
			List<TaskInfoEntity> tmpList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId)
					.and(" acceptUserId ", "=", null).orderBy("taskId",true).limit(pSize).offset(0));
			if (Utils.isNotEmpty(tmpList)) {
				for (int i = 0; i < tmpList.size(); i++) {
					TaskInfoEntity taskEntity = tmpList.get(i);
					String taskId = taskEntity.getTaskId();
					// Unread count is stored per task and per activity type; when no row exists
					// the entity keeps its own count.
					TaskNewMsgCountEntity newTemp = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=", taskId).and("activityType", "=",ActivityType.ZRBFRAGMENT));
					ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(getActivity(), taskId, db);
					taskEntity.setImageInfoList(imageInfoList);
					if (Utils.isNotEmpty(newTemp)) {
						taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
					}
				}
				// After the descending sort the first row holds the largest taskId, which becomes
				// the lower bound for later pull-down queries.
				maxTaskId = tmpList.get(0).getTaskId();
				taskItemList.addAll(tmpList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// against the container.
		view = inflater.inflate(R.layout.zhaorenbang_fragment, null);
		mainActivity = (MainActivity) getActivity();
		taskListZrbView = (PullToRefreshListView) view
				.findViewById(R.id.task_list_zrb);
		// BOTH enables the two gestures below: pulling down calls onPullDownToRefresh and pulling
		// up calls onPullUpToRefresh.
		taskListZrbView.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉加载
		ILoadingLayout startLabels = taskListZrbView.getLoadingLayoutProxy(true,false);
		startLabels.setPullLabel("不要停...");
		startLabels.setRefreshingLabel("就快出来了...");
		startLabels.setReleaseLabel("放开我...");

		// 上拉加载
		ILoadingLayout endLabels = taskListZrbView.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel("继续拉...");
		endLabels.setRefreshingLabel("马上就出来...");
		endLabels.setReleaseLabel("松手...");
		taskListZrbView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
												System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								// Pull-down fetches only tasks newer than maxTaskId and inserts
								// them at the top.
								new GetDataTaskOnDown().execute();
							}
							@Override
							public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
												System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME
																	| DateUtils.FORMAT_SHOW_DATE
																	| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								// Pull-up fetches the next older page and appends it at the
								// bottom.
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
		// The adapter is given taskItemList itself, which the load tasks keep changing afterwards.
		zrbAdapter = new ZhaoRenBangAdapter(getActivity(), taskItemList);
		actualListView.setFocusable(true);
		actualListView.setAdapter(zrbAdapter);
		/** 处理点击item的事件 */
		taskListZrbView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Click positions count the header row that the pull-to-refresh list puts
						// before the first task, so position - 1 is the task's index in the
						// adapter.
						TaskInfoEntity taskEntity = (TaskInfoEntity) zrbAdapter.getItem(position - 1);
						reduceNewMsgCount(taskEntity);
						TaskDetail(taskEntity);
					}
				});
		Button publishTask = (Button) view.findViewById(R.id.publish_task);
		publishTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prePublishTask();
			}
		});
		return view;
	}

	/**
	 * Clears the unread count of one task in the database and in memory, then asks MainActivity to
	 * recompute its badge and redraws the list.
	 */
	public void reduceNewMsgCount(TaskInfoEntity taskEntity) {
		try {
			TaskNewMsgCountEntity newMsgEntity = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=",taskEntity.getTaskId()).and("activityType", "=", ActivityType.ZRBFRAGMENT));
			if (newMsgEntity != null) {
				newMsgEntity.setNewMsgCount(0);
				// Writes only the newMsgCount column, leaving the other stored fields of the row
				// untouched.
				db.update(newMsgEntity, "newMsgCount");
			}
			taskEntity.setNewMsgCount(0);
			// Runs after both the stored and the in-memory count are zero, so the badge is
			// recomputed from the cleared value.
			mainActivity.setBadge();
			zrbAdapter.notifyDataSetChanged();
			taskListZrbView.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshList();
		}
	}

	/**
	 * Both arguments are ignored; any incoming message just triggers the same delayed refresh of
	 * all shown rows.
	 */
	public void getMessage(String taskId, TranObjectType type) {
		refreshList();
	}

	public void refreshList() {
		// Runs _refreshList 500 ms later; each call posts a separate run, so three quick calls
		// lead to three passes.
		mRefreshListHandler.postDelayed(mRefreshListRunnable, 500);
	}

	/**
	 * Updates only rows already in taskItemList, copying taskStatus, numberOfTask and the unread
	 * count from the database; it neither adds nor removes rows, and any exception is logged.
	 */
	public void _refreshList() {
		try {

			if (Utils.isNotEmpty(taskItemList)) {
				for (int i = 0; i < taskItemList.size(); i++) {
					TaskInfoEntity t = taskItemList.get(i);
					// Each row costs two lookups, so ten rows mean twenty queries on the handler's
					// thread.
					TaskInfoEntity temp = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=",t.getTaskId()));
					TaskNewMsgCountEntity newTemp = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=",t.getTaskId()).and("activityType", "=",ActivityType.ZRBFRAGMENT));
					if (Utils.isNotEmpty(newTemp)) {
						t.setNewMsgCount(newTemp.getNewMsgCount());
					}
					t.setTaskStatus(temp.getTaskStatus());
					t.setNumberOfTask(temp.getNumberOfTask());
				}
				// zrbAdapter exists only after onCreateView, while setUserVisibleHint or
				// getMessage can start this pass earlier.
				if (Utils.isNotEmpty(zrbAdapter)) {
					zrbAdapter.notifyDataSetChanged();
					taskListZrbView.onRefreshComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up tasks published while the user was away, such as on the publish screens, and
		// then refreshes the rows already shown.
		new GetDataTaskOnDown().execute();
		refreshList();
	}

	private void prePublishTask() {
		// 创建任务快捷菜单
		View altdogMenuView = View.inflate(getActivity(),
				R.layout.altdog_gridview, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		taskCategoryMenuDialog = builder.create();
		// 按menu键关闭菜单
		taskCategoryMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				// Returning false lets the key event reach the dialog's default handling even
				// after the menu key closes it.
				return false;
			}
		});

		GridView altDogMenuGrid = (GridView) altdogMenuView
				.findViewById(R.id.altdog_menugrid);
		// Menu ids 1 to 6 become taskCategory in publishTask, where only id 1 (express delivery)
		// gets its own publish screen.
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
		menuAdapter = new MenuAdapter(getActivity(), menuList);
		altDogMenuGrid.setAdapter(menuAdapter);
		// Zero spacing lets the grid fill the dialog without the default padding around a custom
		// view.
		taskCategoryMenuDialog.setView(altdogMenuView, 0, 0, 0, 0);
		taskCategoryMenuDialog.show();
		altDogMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 监听器_快速进入
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						AltDogMenuEntity menuEntity = (AltDogMenuEntity) menuAdapter.getItem(position);
						int menuId = menuEntity.getMenuId();
						publishTask(menuEntity.getMenuName(),
								menuEntity.getMenuId(), menuEntity.getMenuImg());
					}
				});
	}

	// 发布任务
	public void publishTask(String windowTitle, int taskCategory, int menuDrawId) {
		// Both screens receive the same four extras; only the target activity depends on the
		// category.
		if (taskCategory == 1) {
			Intent intent = new Intent(getActivity(),
					PublishExpressTaskAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putString("windowTitle", windowTitle);
			bundle.putInt("taskCategory", taskCategory);
			bundle.putInt("menuDrawId", menuDrawId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), PublishTaskAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putString("windowTitle", windowTitle);
			bundle.putInt("taskCategory", taskCategory);
			bundle.putInt("menuDrawId", menuDrawId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		// Relies on prePublishTask having created taskCategoryMenuDialog, which holds because its
		// grid click is the only caller shown.
		taskCategoryMenuDialog.dismiss();
	}

	/**
	 * Passes the whole task entity as a Parcelable, so the detail screen gets the list's copy,
	 * including the cleared unread count.
	 */
	public void TaskDetail(TaskInfoEntity taskEntity) {
		Intent intent = new Intent(getActivity(), ZrbTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找人帮");
		bundle.putString("windowTitle", "任务详情");
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * Opens the task chat with the unread count and the activity type as a string, which
	 * ChatTaskAct receives through the bundle.
	 */
	public void chatTaskInit(TaskInfoEntity taskEntity, int newMsgCount) {
		Intent intent = new Intent(getActivity(), ChatTaskAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找人帮");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("newMsgCount", newMsgCount);
		bundle.putString("activityType", ActivityType.ZRBFRAGMENT
				.toString());
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}

	/**
	 * Loads the next older page in the background and appends it; the list and the paging counters
	 * are touched only in onPostExecute, on the main thread.
	 */
	private class GetDataTaskOnUp extends AsyncTask<Void, Void, List<TaskInfoEntity>> {
		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {
				Thread.sleep(1000);
				String userId = sUtil.getUserId();
				// Skips the pages already shown plus rows prepended since: with pSize 10, index 2
				// and 3 rows pulled down, offset is 10 * 2 + 3 = 23.
				int offset = pSize * index+dOffset;
				taskList = db.findAll(Selector.from(TaskInfoEntity.class).where(" fromUserId ", "=", userId)
						.and(" acceptUserId ","=", null).orderBy(" taskId ", true).limit(pSize).offset(offset));
				if (Utils.isNotEmpty(taskList)) {
					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=", taskId).and("activityType", "=",ActivityType.ZRBFRAGMENT));
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(getActivity(), taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any exception this returns whatever list it holds at that point, so a failed
			// query counts as no more data.
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				// The page counter grows only when rows arrived, so an empty pull-up asks for the
				// same offset next time.
				index++;
			} else {
				if (getActivity() != null) {
					Toast toast = Toast.makeText(getActivity(), "别拉我了，已经到最了", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			// Runs on every outcome so the pull-up indicator always stops spinning.
			zrbAdapter.notifyDataSetChanged();
			taskListZrbView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}
	
	/**
	 * Loads tasks newer than maxTaskId in the background and inserts them at the top, updating
	 * maxTaskId and dOffset in onPostExecute; an interrupted sleep is logged and the query still
	 * runs.
	 */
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
				// 从数据库中的数据
				if (Utils.isNotEmpty(maxTaskId)) {
					// No limit here: every newer matching row is returned in one batch, newest
					// first.
					taskList = db.findAll(Selector.from(TaskInfoEntity.class)
							.where(" fromUserId ", "=", userId).and(" acceptUserId ", "=", null)
							.and("taskId", ">", maxTaskId).orderBy("taskId",true));
				} else {
					// With no known maxTaskId every matching row is loaded, including any that are
					// already shown.
					taskList = db.findAll(Selector.from(TaskInfoEntity.class)
							.where(" fromUserId ", "=", userId).and(" acceptUserId ", "=", null).orderBy("taskId",true));
				}
				if (Utils.isNotEmpty(taskList)) {
					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db.findFirst(Selector.from(TaskNewMsgCountEntity.class).where("taskId", "=", taskId).and("activityType", "=",ActivityType.ZRBFRAGMENT));
						ArrayList<ImageInfo> imageInfoList = DHBUtils.getImageInfoList(getActivity(), taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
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
					// Inserting row i at index i keeps the batch's newest-first order above the
					// existing rows; for new ids 15, 14, 13 the list starts 15, 14, 13 followed by
					// the old top row.
					taskItemList.add(i, taskList.get(i));
					if (i==0) {
						maxTaskId = taskList.get(0).getTaskId();
					}
				}
				// Counts the rows added at the top so GetDataTaskOnUp shifts its offset past them
				// instead of loading them again.
				dOffset+=taskList.size();
			}
			zrbAdapter.notifyDataSetChanged();
			taskListZrbView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}
}
