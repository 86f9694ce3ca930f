/*
 * Shows a pull-to-refresh list of tasks fetched from the server's task endpoint, filtered by three
 * drop-down tabs. The tab titles held by expandTabView are the filter state.
 * getGeneralRequestParams reads them back by position, maps them to query values and adds the
 * stored account, county and coordinates; it returns null when no coordinates are stored.
 * initTaskList and a pull-down both replace taskItemList with the first page and set index to 1,
 * while a pull-up appends the page at offset index * pageSize and increments index. The adapter is
 * built over taskItemList, and each change to that list is followed by notifyDataSetChanged.
 */
package com.jh.dhb.activity.bbr;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.ExpandTabView;
import base.org.dhb.frame.widget.MyDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.bbr.expandTabView.FindTaskTabViewLeft;
import com.jh.dhb.activity.bbr.expandTabView.FindTaskTabViewMiddle;
import com.jh.dhb.activity.bbr.expandTabView.FindTaskTabViewRight;
import com.jh.dhb.adapter.FindTaskAdapter;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.DialogFactory;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindTaskAct extends BaseActivity {

	/**
	 * Tab views in tab order. getPositon returns indexes into this list, and they must match the
	 * title indexes 0 to 2 that getGeneralRequestParams reads.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FindTaskTabViewMiddle viewMiddle;
	private FindTaskTabViewLeft viewLeft;
	private FindTaskTabViewRight viewRight;
	private ExpandTabView expandTabView;
	private PullToRefreshListView findTaskListView;
	private SharePreferenceUtil sUtil;
	private FindTaskAdapter findTaskAdapter;
	private View view;
	/**
	 * Page size sent by initTaskList and by pull-up. The pull-down task sends a literal 20
	 * instead, so changing this value does not change pull-down requests.
	 */
	private int pageSize = 20;
	/**
	 * Count of pages loaded. Pull-up sends offset index * pageSize, so with index 1 the next
	 * request asks for offset 20.
	 */
	private int index = 0;
	private int offset = 1;
	/**
	 * Rows shown by the adapter. First-page loads replace them and pull-up appends to them.
	 */
	LinkedList<TaskInfoEntity> taskItemList = new LinkedList<TaskInfoEntity>();
	/**
	 * Holds the last response parsed by initTaskList. It is reassigned only when a non-empty array
	 * arrives; otherwise it stays cleared.
	 */
	List<TaskInfoEntity> taskListFromHttp = new ArrayList<TaskInfoEntity>();
	/**
	 * Progress dialog shown by initTaskList. onDestroy dismisses it if it is still showing.
	 */
	private Dialog dialog;
	private Intent intent;
	private Bundle bundle;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbr_find_task_act);
		// Root view of the inflated layout; the action bar and list lookups go through it.
		view = ((ViewGroup) this.findViewById(android.R.id.content))
				.getChildAt(0);
		intent = getIntent();
		bundle = intent.getExtras();
		sUtil = new SharePreferenceUtil(FindTaskAct.this, "login");
		ActivityCollector.addActivity(FindTaskAct.this);
		// Both titles come from the starting intent's extras, which must be present because bundle
		// is used without a null check.
		String homeTitle = bundle.getString("homeTitle");
		String windowTitle = bundle.getString("windowTitle");
		initActionBar(homeTitle, windowTitle);
		// initView must run first, because initVaule and initListener use the tab views it
		// creates. initTaskList further down also needs findTaskListView, which is set just after.
		initView();
		initVaule();
		initListener();
		findTaskListView = (PullToRefreshListView) view
				.findViewById(R.id.find_task_list_bbr);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		findTaskListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置下拉的文字
		ILoadingLayout startLabels = findTaskListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("不要停...");// 拉动时
		startLabels.setRefreshingLabel("就快出来了...");// 刷新时
		startLabels.setReleaseLabel("放开我...");// 下来达到一定距离时，显示的提示
		// 设置上拉的文字
		ILoadingLayout endLabels = findTaskListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("继续拉...");// 拉动时
		endLabels.setRefreshingLabel("马上就出来...");// 刷新时
		endLabels.setReleaseLabel("松手...");// 下来达到一定距离时，显示的提示

		// 设置刷新的监听事件
		findTaskListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the time of this refresh as the last-updated label before starting
						// the reload task.
						String label = DateUtils.formatDateTime(
								FindTaskAct.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						new GetDataTaskOnDown().execute();
					}

					// 上拉刷新,加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								FindTaskAct.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						new GetDataTaskOnUp().execute();
					}
				});

		// 加载事件
		findTaskListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		ListView actualListView = findTaskListView.getRefreshableView();
		registerForContextMenu(actualListView);
		findTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 maps the list position to the adapter index, so the first task is
				// at position 1.
				TaskInfoEntity taskEntity = (TaskInfoEntity) findTaskAdapter
						.getItem(position - 1);
				TaskDetail(taskEntity);
			}
		});
		// The request is asynchronous, so its callback runs after findTaskAdapter below has been
		// created.
		initTaskList();
		findTaskAdapter = new FindTaskAdapter(FindTaskAct.this,
				(DHBApplication) getApplication(), taskItemList);

		actualListView.setFocusable(true);
		actualListView.setAdapter(findTaskAdapter);
	}

	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.find_expandtab_view);
		viewMiddle = new FindTaskTabViewMiddle(this);
		viewLeft = new FindTaskTabViewLeft(this);
		viewRight = new FindTaskTabViewRight(this);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);

	}

	/**
	 * Registers the three tab views with their default labels, then replaces each title with the
	 * view's current show text, so the titles match what the views report as selected.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("任务类型");
		mTextArray.add("悬赏类型");
		mTextArray.add("智能排序");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	private void initListener() {
		viewMiddle.setOnSelectListener(new FindTaskTabViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// The first callback argument is ignored. Only showText, which becomes the tab
				// title, drives the query.
				onRefresh(viewMiddle, showText);
			}
		});

		viewLeft.setOnSelectListener(new FindTaskTabViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
			}
		});

		viewRight.setOnSelectListener(new FindTaskTabViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});
	}

	/**
	 * Closes the open drop-down, writes the chosen text into that tab's title and reloads from the
	 * first page. getGeneralRequestParams reads the titles, so the title must be set before
	 * initTaskList runs.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		// A view not in mViewArray gives -1 and leaves all titles unchanged; equal text skips a
		// redundant set.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		initTaskList();
	}

	/**
	 * Matches by identity, so only the exact instances added in initVaule are found: viewLeft
	 * gives 0, viewMiddle 1 and viewRight 2.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void initActionBar(String homeTitle, String windowTitle) {
		TextView windowtitle = (TextView) view
				.findViewById(R.id.action_bar_title_findtask);
		windowtitle.setText(windowTitle);
		Button backButton = (Button) view
				.findViewById(R.id.btn_findtask_backtomain);
		backButton.setText(homeTitle);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes itself from the collector before finishing and returns the starting
				// intent to the caller with RESULT_OK.
				ActivityCollector.removeActivity(FindTaskAct.this);
				FindTaskAct.this.setResult(RESULT_OK, intent);
				FindTaskAct.this.finish();
				overridePendingTransition(R.animator.slide_left_in,
						R.animator.slide_right_out);
			}
		});
	}

	/**
	 * Replaces the whole list with the first page (offset 0) and resets index to 1. If there is no
	 * location, getGeneralRequestParams shows its dialog and no request is sent.
	 */
	public void initTaskList() {
		findTaskListView.setRefreshing();
		// Uses a 5000 ms connection timeout and a 1000 ms cache expiry, so a repeat GET within a
		// second may be served from the cache.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		RequestParams params = getGeneralRequestParams();
		// A null params means no stored location; in that case no request is sent.
		if (!Utils.isEmpty(params)) {
			params.addQueryStringParameter("pageSize",
					new StringBuilder(String.valueOf(pageSize)).toString());
			params.addQueryStringParameter("offset",
					new StringBuilder(String.valueOf(0)).toString());
			String baseUrl = getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/taskmanage.ered";

			// 显示进度对话框——查询中
			dialog = DialogFactory.creatRequestDialog(FindTaskAct.this, "");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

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
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Cleared first, so an empty or unparsable response ends with an empty
							// list rather than the previous rows.
							taskListFromHttp.clear();
							try {
								try {
									JSONArray ja = new JSONObject(result)
											.getJSONArray("ROOT");
									// An empty ROOT array keeps taskListFromHttp empty, which
									// clears the shown list.
									if (ja.length() != 0) {
										taskListFromHttp = JsonHelper
												.getTaskListByJson(ja);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									taskItemList.clear();
									taskItemList.addAll(taskListFromHttp);
									findTaskAdapter.notifyDataSetChanged();
									findTaskListView.onRefreshComplete();
									// Marks one page as loaded, so the next pull-up asks for
									// offset 20.
									index = 1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} finally {
								// Runs in finally so the dialog is closed even when parsing or the
								// list update throws.
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the shown rows stay as they were.
							dialog.dismiss();
							Toast.makeText(FindTaskAct.this, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// GetDataTaskOnDown();下拉刷新数据
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		private RequestParams httpParams;

		// Built on the UI thread, because it may show a dialog.
		@Override
		protected void onPreExecute() {
			httpParams = getGeneralRequestParams();
		}

		/**
		 * Runs on a background thread, so it can use the blocking sendSync. It always asks for the
		 * first page of 20. Any failure is caught and returns null, so the rows shown stay.
		 */
		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> pullDownTaskList = new ArrayList<TaskInfoEntity>();
			try {
				// Keeps the refresh indicator visible for at least a second before the request is
				// sent.
				Thread.sleep(1000);
				HttpUtils hu = new HttpUtils(5000);
				hu.configCurrentHttpCacheExpiry(1000);

				// With no location this returns an empty list rather than null, so onPostExecute
				// still clears the shown rows.
				if (Utils.isEmpty(httpParams))
					return pullDownTaskList;
				httpParams.addQueryStringParameter("pageSize", "20");
				httpParams.addQueryStringParameter("offset", 0 + "");
				String baseUrl = getResources().getString(R.string.server_url);
				String url = baseUrl + "/mobile/taskmanage.ered";
				ResponseStream responseStream = hu.sendSync(
						HttpRequest.HttpMethod.GET, url, httpParams);
				String result = responseStream.readString();
				JSONArray ja = new JSONObject(result).getJSONArray("ROOT");
				if (ja.length() != 0) {
					pullDownTaskList = JsonHelper.getTaskListByJson(ja);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return pullDownTaskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			// null means the request or parsing threw. Only the refresh indicator is stopped, and
			// the rows and index are kept.
			if (taskList == null) {
				findTaskListView.onRefreshComplete();
				return;
			}
			taskItemList.clear();
			taskItemList.addAll(taskList);
			findTaskAdapter.notifyDataSetChanged();
			findTaskListView.onRefreshComplete();
			index = 1;
			super.onPostExecute(taskList);
		}
	}

	// GetDataTaskOnUp();上拉刷新数据
	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		private RequestParams httpParams;

		// Built on the UI thread, because it may show a dialog.
		@Override
		protected void onPreExecute() {
			httpParams = getGeneralRequestParams();
		}

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> pullUpTaskList = new ArrayList<TaskInfoEntity>();
			try {
				Thread.sleep(1000);
				HttpUtils hu = new HttpUtils(5000);
				hu.configCurrentHttpCacheExpiry(1000);

				// With no location an empty list comes back, so nothing is appended and index
				// stays the same.
				if (Utils.isEmpty(httpParams))
					return pullUpTaskList;
				httpParams.addQueryStringParameter("pageSize",
						new StringBuilder(String.valueOf(pageSize)).toString());
				// With pageSize 20 and index 2, this sends offset 40, the third page.
				httpParams.addQueryStringParameter("offset", (index * pageSize)
						+ "");
				String baseUrl = getResources().getString(R.string.server_url);
				String url = baseUrl + "/mobile/taskmanage.ered";
				ResponseStream responseStream = hu.sendSync(
						HttpRequest.HttpMethod.GET, url, httpParams);
				String result = responseStream.readString();
				JSONArray ja = new JSONObject(result).getJSONArray("ROOT");
				if (ja.length() != 0) {
					pullUpTaskList = JsonHelper.getTaskListByJson(ja);
				}
			} catch (Exception e) {
			}
			// Any exception leaves this list empty, so a failed page reaches onPostExecute looking
			// the same as a page with no data.
			return pullUpTaskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			// index advances only when rows arrived, so after an empty page the next pull-up
			// retries the same offset.
			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				index++;
			}
			findTaskAdapter.notifyDataSetChanged();
			findTaskListView.onRefreshComplete();
			super.onPostExecute(taskList);
		}
	}

	// getGeneralRequestParams();封装请求参数
	public RequestParams getGeneralRequestParams() {
		RequestParams params = new RequestParams();
		// Titles 0, 1 and 2 are task type, offer type and sort order, in the same order as
		// mViewArray.
		String taskTypeString = expandTabView.getTitle(0);
		String offerTypeString = expandTabView.getTitle(1);
		String orderByString = expandTabView.getTitle(2);
		String taskType = Utils.getTaskType(taskTypeString);
		String offerType = getOfferType(offerTypeString);
		String orderBy = getOrderBy(orderByString);

		// A sort label that getOrderBy does not match gives an empty string, which becomes
		// distance here.
		orderBy = Utils.isEmpty(orderBy) ? "distance" : orderBy;
		String latitude = sUtil.getLatitude();
		String longitude = sUtil.getLongitude();
		// Both coordinates must be non-empty. Otherwise a dialog is shown and null is returned, so
		// this must run on the UI thread, as it does in the tasks' onPreExecute.
		if (!Utils.isEmpty(latitude) && !Utils.isEmpty(longitude)) {
			params.addQueryStringParameter("reqCode", "queryTaskDatas");
			params.addQueryStringParameter("account", sUtil.getAccount());
			params.addQueryStringParameter("county", sUtil.getCounty());
			params.addQueryStringParameter("latitude", sUtil.getLatitude());
			params.addQueryStringParameter("longitude", sUtil.getLongitude());
			params.addQueryStringParameter("task_type", taskType);
			params.addQueryStringParameter("offer_type", offerType);
			params.addQueryStringParameter("orderBy", orderBy);
		} else {
			MyDialog myDialog = new MyDialog(this, "加载失败", "系统无法定位你的位置");
			myDialog.show();
			params = null;
		}
		return params;
	}

	// 获取悬赏方式
	public String getOfferType(String offerTypeString) {
		String offerType = "";
		// Any other label, including the default tab text, gives an empty offer_type.
		if (offerTypeString.equals("金币悬赏")) {
			offerType = "1";
		} else if (offerTypeString.equals("积分悬赏")) {
			offerType = "2";
		}
		return offerType;
	}

	// 获取排序方式
	public String getOrderBy(String orderByString) {
		String orderBy = "";
		// Two different labels map to the same task_id desc order. Unmatched labels return an
		// empty string for the caller to replace.
		if (orderByString.equals("智能排序")) {
			orderBy = "task_id desc";
		} else if (orderByString.equals("悬赏最高")) {
			orderBy = "offer_count desc";
		} else if (orderByString.equals("距离最近")) {
			orderBy = "distance+0";
		} else if (orderByString.equals("最新发布")) {
			orderBy = "task_id desc";
		}
		return orderBy;
	}

	/**
	 * Opens the detail screen with the tapped entity as a parcelable extra, and passes titles
	 * under the same keys that onCreate reads.
	 */
	public void TaskDetail(TaskInfoEntity taskEntity) {
		Intent intent = new Intent(FindTaskAct.this, FindTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找任务");
		bundle.putString("windowTitle", "任务详情");
		bundle.putParcelable("taskEntity", taskEntity);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in,
				R.animator.slide_left_out);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that is still showing, so it is not left attached to a
		// destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Removing the activity here drops it from the collector on any exit, not only through the
		// back button.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
