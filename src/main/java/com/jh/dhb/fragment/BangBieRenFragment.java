package com.jh.dhb.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.activity.chat.ChatTaskAct;
import com.jh.dhb.adapter.BangBieRenAdapter;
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

/*
 * 帮别人的任务片段信息
 */
public class BangBieRenFragment extends BaseFragment {
	private MainActivity mainActivity;
	private SharePreferenceUtil sUtil;
	private LinkedList<TaskInfoEntity> taskItemList;// 任务信息链表
	private PullToRefreshListView taskListBbrView;// 任务信息列表（我的任务）
	private BangBieRenAdapter bbrAdapter;// 我的任务列表绑定
	private TextView titleView;
	private DbUtils db;
	private View view;

	private int pSize = 10;// 每页容量
	private int index = 1;// 页数
	private int dOffset = 0;// 去掉动态添加的数量，防止影响分页
	private String maxAcceptTime = "";// 记录当前时间最大任务时间

	public static BangBieRenFragment newInstance() {
		return new BangBieRenFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		sUtil = new SharePreferenceUtil(getActivity(),
				"login");// 默认缓存名
		taskItemList = new LinkedList<TaskInfoEntity>();
		db = DHBDbUtils.getDb(getActivity());
		try {
			String userid = sUtil.getUserId();
			List<TaskInfoEntity> tmpList = db.findAll(Selector
					.from(TaskInfoEntity.class)
					.where("acceptUserId", "=", userid)
					.orderBy(" acceptTime ", true).limit(pSize).offset(0));
			if (Utils.isNotEmpty(tmpList)) {
				// 获取消息总数
				for (int i = 0; i < tmpList.size(); i++) {
					TaskInfoEntity taskEntity = tmpList.get(i);
					String taskId = taskEntity.getTaskId();
					TaskNewMsgCountEntity newTemp = db
							.findFirst(Selector
									.from(TaskNewMsgCountEntity.class)
									.where("taskId", "=", taskId)
									.and("activityType", "=",
											ActivityType.BBRFRAGMENT));
					// 获取图片
					ArrayList<ImageInfo> imageInfoList = DHBUtils
							.getImageInfoList(getActivity(), taskId, db);
					taskEntity.setImageInfoList(imageInfoList);
					if (Utils.isNotEmpty(newTemp)) {
						taskEntity.setNewMsgCount(newTemp.getNewMsgCount());
					}
				}
				maxAcceptTime = tmpList.get(0).getAcceptTime();
				taskItemList.addAll(tmpList);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bangbieren_fragment, null);
		mainActivity = (MainActivity) getActivity();

		taskListBbrView = (PullToRefreshListView) view
				.findViewById(R.id.task_list_bbr);
		taskListBbrView.setMode(PullToRefreshBase.Mode.BOTH);
		titleView = (TextView) view.findViewById(R.id.action_bar_title_bbr);
		ILoadingLayout startLabels = taskListBbrView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("不要停...");
		startLabels.setRefreshingLabel("就快出来了...");
		startLabels.setReleaseLabel("放开我...");

		ILoadingLayout endLabels = taskListBbrView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("继续拉...");
		endLabels.setRefreshingLabel("马上就出来...");
		endLabels.setReleaseLabel("松手...");

		taskListBbrView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						new GetDataTaskOnDown().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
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
		registerForContextMenu(actualListView);
		taskListBbrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					TaskInfoEntity taskEntity = (TaskInfoEntity) bbrAdapter
							.getItem(position - 1);
					reduceNewMsgCount(taskEntity);
					chatTaskInit(taskEntity, mainActivity.getBbrNewMsgCount());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bbrAdapter = new BangBieRenAdapter(getActivity(), taskItemList);
		actualListView.setFocusable(true);
		actualListView.setAdapter(bbrAdapter);

		Button findTask = (Button) view.findViewById(R.id.find_task);
		findTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				findTask();
			}
		});
		return view;
	}

	/**
	 * 减少消息数量 和 减少全局消息数量
	 * 
	 * @param taskEntity
	 */
	public void reduceNewMsgCount(TaskInfoEntity taskEntity) {
		// 修改库消息计数
		try {
			TaskNewMsgCountEntity newMsgEntity = db
					.findFirst(Selector
							.from(TaskNewMsgCountEntity.class)
							.where("taskId", "=", taskEntity.getTaskId())
							.and("activityType", "=",
									ActivityType.BBRFRAGMENT));
			if (newMsgEntity != null) {
				newMsgEntity.setNewMsgCount(0);
				db.update(newMsgEntity, "newMsgCount");
			}
			taskEntity.setNewMsgCount(0);
			// 减少全局计数
			mainActivity.setBadge();
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跳转到找任务界面
	private void findTask() {
		Intent intent = new Intent(getActivity(), FindTaskAct.class);
		// 传递参数
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "找任务");
		intent.putExtras(bundle);
		startActivity(intent);

		// Activity 动画
		getActivity().overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);

	}

	// 跳转到 任务详情
	public void TaskDetail(TaskInfoEntity taskEntity) {
		Intent intent = new Intent(getActivity(), BbrTaskDetailAct.class);
		// 传递Bundle参数
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "我执行的任务");
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		// Activity 动画
		getActivity()
				.overridePendingTransition(R.animator.slide_right_in,
						R.animator.slide_left_out);
	}

	// 跳转到聊天界面
	public void chatTaskInit(TaskInfoEntity taskEntity, int newMsgCount) {
		Intent intent = new Intent(getActivity(), ChatTaskAct.class);
		// 传递Bundle参数
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "帮别人");
		bundle.putString("windowTitle", "任务详情");
		bundle.putInt("newMsgCount", newMsgCount);
		bundle.putString("activityType", ActivityType.BBRFRAGMENT.toString());
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		// Activity 动画
		getActivity()
				.overridePendingTransition(R.animator.slide_right_in,
						R.animator.slide_left_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		new GetDataTaskOnDown().execute();
		refreshList();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		new GetDataTaskOnDown().execute();
		if (isVisibleToUser) {
			// 已显示
			refreshList();
		}
	}

	/**
	 * 收到新消息时刷新列表
	 * 
	 */
	public void getMessage(String taskId, TranObjectType type) {
		refreshList();
	}

	Handler mRefreshListHandler = new Handler();
	Runnable mRefreshListRunnable = new Runnable() {
		public void run() {
			_refreshList();
		}
	};

	public void refreshList() {
		mRefreshListHandler.postDelayed(mRefreshListRunnable, 500);
	}

	/*
	 * 刷新任务列表
	 */
	public void _refreshList() {
		try {
			if (Utils.isNotEmpty(taskItemList)) {
				// 获取消息总数
				for (int i = 0; i < taskItemList.size(); i++) {
					TaskInfoEntity t = taskItemList.get(i);
					TaskInfoEntity temp = db.findFirst(Selector
							.from(TaskInfoEntity.class)
							.where("taskId", "=", t.getTaskId()));

					TaskNewMsgCountEntity newTemp = db
							.findFirst(Selector
									.from(TaskNewMsgCountEntity.class)
									.where("taskId", "=", t.getTaskId())
									.and("activityType", "=",
											ActivityType.BBRFRAGMENT));
					if (Utils.isNotEmpty(newTemp)) {
						t.setNewMsgCount(newTemp.getNewMsgCount());
					}
					t.setTaskStatus(temp.getTaskStatus());
					t.setAcceptStatus(temp.getAcceptStatus());
					t.setNumberOfTask(temp.getNumberOfTask());
				}
				if (Utils.isNotEmpty(bbrAdapter)) {
					bbrAdapter.notifyDataSetChanged();
					taskListBbrView.onRefreshComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 拉下获取数据
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@SuppressWarnings("unchecked")
		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			// Simulates a background job.
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				String userId = sUtil.getUserId();
				String s = maxAcceptTime;
				if (Utils.isNotEmpty(maxAcceptTime)) {
					// 加载接受时间大于 maxAcceptTime 的任务
					taskList = db
							.findAll(Selector
									.from(TaskInfoEntity.class)
									.where("acceptUserId", "=", userId)
									.and("acceptTime", ">", maxAcceptTime)
									.orderBy("acceptTime", false));
				} else {
					// 无条件加载所有
					taskList = db.findAll(Selector.from(TaskInfoEntity.class)
							.where("acceptUserId", "=", userId)
							.orderBy("acceptTime", false));
				}
				if (Utils.isNotEmpty(taskList)) {
					// 获取消息总数
					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();

						TaskNewMsgCountEntity newTemp = db
								.findFirst(Selector
										.from(TaskNewMsgCountEntity.class)
										.where("taskId", "=", taskId)
										.and("activityType", "=",
												ActivityType.BBRFRAGMENT));
						// 获取图片
						ArrayList<ImageInfo> imageInfoList = DHBUtils
								.getImageInfoList(getActivity(), taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp
									.getNewMsgCount());
						}
					}
				}
			} catch (Exception e) {
			}
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			// 获取数据如果不为空即变更UI
			if (Utils.isNotEmpty(taskList)) {
				// 头部添加到链表
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addFirst(taskList.get(i));
					if (i == taskList.size() - 1) {
						maxAcceptTime = taskList.get(i).getAcceptTime();
					}
				}
				// 记录去掉动态添加的数量
				dOffset += taskList.size();
			}
			// 即使为空也要刷新界面
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}

	// 上拉 获取下一页1页数据
	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			try {
				Thread.sleep(1000);
				String userid = sUtil.getUserId();
				// 当前页码 大小
				int offset = pSize * index + dOffset;
				taskList = db.findAll(Selector.from(TaskInfoEntity.class)
						.where("acceptUserId", "=", userid)
						.orderBy(" acceptTime ", true).limit(pSize)
						.offset(offset));
				if (Utils.isNotEmpty(taskList)) {
					// 获取消息总数
					for (int i = 0; i < taskList.size(); i++) {
						TaskInfoEntity taskEntity = taskList.get(i);
						String taskId = taskEntity.getTaskId();
						TaskNewMsgCountEntity newTemp = db
								.findFirst(Selector
										.from(TaskNewMsgCountEntity.class)
										.where("taskId", "=", taskId)
										.and("activityType", "=",
												ActivityType.BBRFRAGMENT));
						// 获取图片
						ArrayList<ImageInfo> imageInfoList = DHBUtils
								.getImageInfoList(getActivity(), taskId, db);
						taskEntity.setImageInfoList(imageInfoList);
						if (Utils.isNotEmpty(newTemp)) {
							taskEntity.setNewMsgCount(newTemp
									.getNewMsgCount());
						}
					}
				}
			} catch (Exception e) {
			}
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			// 获取数据如果不为空即变更UI
			if (Utils.isNotEmpty(taskList)) {
				// 加入链表
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				index++;// 页码加1
			} else if (getActivity() != null) {
				// 无数据提示
				Toast.makeText(getActivity(), "别拉我了，已经到最了", Toast.LENGTH_SHORT).show();
			}

			// 即使为空也要刷新界面
			bbrAdapter.notifyDataSetChanged();
			taskListBbrView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}

}
