/*
 * Shows, in a pull-to-refresh list, the tasks the server returns for the friend whose id arrives
 * in the launching intent, twenty per page. The first page is fetched asynchronously on creation
 * behind a request dialog. Pulling down refetches page zero and replaces the rows, while pulling
 * up fetches the page at index and appends it. getGeneralRequestParams builds every request and
 * needs a stored latitude and longitude. The adapter is bound to taskItemList, so each load edits
 * that list in place and then calls notifyDataSetChanged.
 */
package com.jh.dhb.activity.wode.myfriends;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import base.org.dhb.frame.widget.MyDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.bbr.FindTaskDetailAct;
import com.jh.dhb.adapter.FindTaskAdapter;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.fragment.base.DHBApplication;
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

public class FriendTaskAct extends BaseActivity{

	private Bundle bundle;
	private Intent intent;
	
	private View view;
	private PullToRefreshListView findTaskListView;
	private ProgressBar progressBar;
	private FindTaskAdapter findTaskAdapter;
	private int pageSize = 20; // 每次访问服务器的记录条数
	/**
	 * Counts the pages already loaded, so a pull-up asks for offset index × pageSize. It is set to
	 * 1 after each first-page load and grows only when a pull-up returns rows.
	 */
	private int index = 0; // ListView每次定位的起点
	private int offset = 1;
	private Button backButton;
	private String friendUserId;
	
	private Dialog dialog;
	
	/**
	 * The adapter's backing list; it is cleared and refilled but never reassigned, so the adapter
	 * always sees the same object.
	 */
	LinkedList<TaskInfoEntity> taskItemList = new LinkedList<TaskInfoEntity>();
	/**
	 * Holds the parsed result of the initial load; JsonHelper's return value replaces it when the
	 * ROOT array has entries.
	 */
	List<TaskInfoEntity> taskListFromHttp = new ArrayList<TaskInfoEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friend_task_act);
		view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

		intent = getIntent();
		bundle = intent.getExtras();
		// The extras must be present and carry this id, which every request sends as friendUserId.
		friendUserId = bundle.getString("friendUserId");
		bundle.getString("windowTitle");

		setUpView();
		initView();
	}
	
	/**
	 * 初始化界面组件
	 */
	private void setUpView() {
		findTaskListView = (PullToRefreshListView) findViewById(R.id.friend_task_list);
		backButton = (Button) findViewById(R.id.btn_friend_task_backtomain);
	}

	private void initView() {
		// BOTH turns on the pull-down (reload) and pull-up (next page) gestures handled below.
		findTaskListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新文本
		ILoadingLayout startLabels = findTaskListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要停...");
		startLabels.setRefreshingLabel("就快出来了...");
		startLabels.setReleaseLabel("放开我...");
		// 设置上拉刷新文本
		ILoadingLayout endLabels = findTaskListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("继续拉...");
		endLabels.setRefreshingLabel("马上就出来...");
		endLabels.setReleaseLabel("松手...");

		findTaskListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								FriendTaskAct.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// A new task is created for each pull, since one AsyncTask instance can be
						// executed only once.
						new GetDataTaskOnDown().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								FriendTaskAct.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						new GetDataTaskOnUp().execute();

					}

				});

		
		findTaskListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
		
		ListView actualListView = findTaskListView.getRefreshableView();
		registerForContextMenu(actualListView);

		findTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions from the wrapped ListView count the refresh header as row 0, so
				// position 1 is the first task.
				TaskInfoEntity taskEntity = (TaskInfoEntity) findTaskAdapter.getItem(position-1);
				TaskDetail(taskEntity);
			}
		});

		// The request starts before the adapter is created on the next line; its callbacks run
		// later on the UI thread, by which time findTaskAdapter is set.
		initTaskList();

		findTaskAdapter = new FindTaskAdapter(this, (DHBApplication) getApplication(), taskItemList);
		actualListView.setFocusable(true);

		actualListView.setAdapter(findTaskAdapter);

		backButton.setText("关闭");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);	
			}
		});
	}
	
	/**
	 * 初始任务列表，也就是第一次运行展示的列表
	 */
	public void initTaskList(){
		// Shows the header refresh indicator; onRefreshComplete in the success callback hides it.
		findTaskListView.setRefreshing();
		
		// The timeout is 5 * 1000 ms, and cached GET responses expire after 1000 ms.
		HttpUtils hu = new HttpUtils(5 * 1000);
		hu.configCurrentHttpCacheExpiry(1000);
		RequestParams params = getGeneralRequestParams();

		// When location is missing nothing is sent; getGeneralRequestParams has already shown a
		// dialog in that case.
		if (!Utils.isEmpty(params)) {
			params.addQueryStringParameter("pageSize", pageSize + "");
			// First page: offset 0 × 20 = 0.
			params.addQueryStringParameter("offset", 0 * pageSize + "");
			String baseUrl = getResources().getString(R.string.server_url);
			String url = baseUrl + "/mobile/taskmanage.ered";
			
			dialog = DialogFactory.creatRequestDialog(this, "");  
			dialog.show();
					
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

							String result = responseInfo.result;
							
							// Cleared before parsing, so an empty ROOT array or a parse error
							// leaves it empty, and the shown list is emptied as well.
							taskListFromHttp.clear();
							try {
								try {
									JSONObject jsonResult = new JSONObject(result);
									JSONArray ja = jsonResult.getJSONArray("ROOT");
									
									if (ja.length()==0) {
										
									}else {

										taskListFromHttp = JsonHelper.getTaskListByJson(ja);
									}
									
								} catch (Exception e1) {
									
									e1.printStackTrace();
								}

								taskItemList.clear();
								taskItemList.addAll(taskListFromHttp);
								findTaskAdapter.notifyDataSetChanged();

								findTaskListView.onRefreshComplete();
								// One page is loaded, so the next pull-up asks for offset 1 × 20 =
								// 20.
								index = 1;	
								
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								
								// Dismissed in finally, so the dialog goes away even if updating the
								// list throws.
								dialog.dismiss();
								
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							
							// The request dialog is closed before the error dialog opens; the list
							// rows and index stay as they were.
							dialog.dismiss();
							
							MyDialog myDialog = new MyDialog(FriendTaskAct.this,
									"加载失败", "请检查网络");
							myDialog.show();
						}

					});
		}
	}
	
	/**
	 * 构造客户端向服务器发送请求的参数
	 * 
	 * @return
	 */
	public RequestParams getGeneralRequestParams() {
		RequestParams params = new RequestParams();

		// 默认根据时间排序
		String orderBy = "task_id desc";

		// 获取用户位置
		SharePreferenceUtil util = new SharePreferenceUtil(this, "login");
		String latitude = util.getLatitude();
		String longitude = util.getLongitude();

		// Both coordinates must be non-empty; county and account are sent as stored without a
		// check.
		if ((!Utils.isEmpty(latitude)) && (!Utils.isEmpty(longitude))) {
			params.addQueryStringParameter("reqCode", "queryTaskDatas");
			params.addQueryStringParameter("account", util.getAccount());
			params.addQueryStringParameter("county", util.getCounty());
			params.addQueryStringParameter("latitude", util.getLatitude());
			params.addQueryStringParameter("longitude", util.getLongitude());
			params.addQueryStringParameter("orderBy", orderBy);
			params.addQueryStringParameter("friendUserId", friendUserId);
		} else {
			
			MyDialog myDialog = new MyDialog(FriendTaskAct.this,
					"加载失败", "系统无法定位你的位置");
			myDialog.show();
			
			// Callers test the result with Utils.isEmpty and send no request when it is null.
			params = null;
		}

		return params;
	}
	/**
	 * 获取任务类型
	 * 
	 * @param offerTypeString
	 *            任务类型描述;1/2;1,金币悬赏，2，积分悬赏
	 * @return
	 */
	public String getOfferType(String offerTypeString) {
		String offerType = "";
		// The argument must not be null, since equals is called on it. Any other label returns the
		// initial value.
		if (offerTypeString.equals("金币悬赏")) {
			offerType = "1";
		} else if (offerTypeString.equals("积分悬赏")) {
			offerType = "2";
		}
		return offerType;
	}

	/**
	 * 根据用户的选择，获取任务的排序方式，默认根据时间排序
	 * 
	 * @param orderByString
	 *            排序方式描述
	 * @return 排序方式 ：task_id desc/distance+0/offer_count desc
	 *         时间排序/距离排序/悬赏数量排序
	 */
	public String getOrderBy(String orderByString) {
		String orderBy = "";
		// Two labels map to the same time ordering. An unknown label returns the initial value,
		// and a null argument throws.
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
	 * 查询任务详情
	 * 
	 * @param taskEntity
	 */
	public void TaskDetail(TaskInfoEntity taskEntity) {

		Intent intent = new Intent(this,FindTaskDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找任务");
		bundle.putString("windowTitle", "任务详情");

		// Passed as a Parcelable, so TaskInfoEntity must implement that interface for this
		// assignment to compile.
		Parcelable parcelable = taskEntity;
		bundle.putParcelable("taskEntity", parcelable);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
	/**
	 * 
	 * @ClassName: GetDataTaskOnDown
	 * @Description: ListView下拉刷新，此子线程获取数据
	 * 
	 */
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		/**
		 * Each task builds a new params object, so the paging parameters added in doInBackground
		 * never pile up across pulls.
		 */
		private RequestParams httpParams;

		// Built on the UI thread, because it may show a dialog.
		@Override
		protected void onPreExecute() {
			httpParams = getGeneralRequestParams();
		}

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {
			List<TaskInfoEntity> pullDownTaskList = new ArrayList<TaskInfoEntity>();
			try {
				// Waits one second before the request. This runs off the UI thread, so the sleep
				// and the blocking sendSync do not freeze the screen.
				Thread.sleep(1 * 1000);
				HttpUtils hu = new HttpUtils(5 * 1000);
				hu.configCurrentHttpCacheExpiry(1000);
				// With no location an empty list, not null, is returned, and onPostExecute then
				// clears the rows.
				if (Utils.isEmpty(httpParams)) {
					return pullDownTaskList;
				} else {
					// The literal "20" matches pageSize, and the offset is 0, so a pull-down
					// always reloads the first page.
					httpParams.addQueryStringParameter("pageSize", "20");
					httpParams.addQueryStringParameter("offset", 0 * pageSize
							+ "");
					
					String baseUrl = getResources().getString(R.string.server_url);
					String url = baseUrl + "/mobile/taskmanage.ered";

					ResponseStream responseStream = hu.sendSync(
							HttpRequest.HttpMethod.GET, url, httpParams);

					String result = responseStream.readString();
					JSONObject jsonResult = new JSONObject(result);
					JSONArray ja = jsonResult.getJSONArray("ROOT");

					if (ja.length() == 0) {
					} else {
						pullDownTaskList = JsonHelper.getTaskListByJson(ja);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception null is returned, and onPostExecute leaves the rows shown.
				return null;
			}

			return pullDownTaskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			if (taskList == null) {
				findTaskListView.onRefreshComplete();
				return;
			}

			taskItemList.clear();
			for (int i = 0; i < taskList.size(); i++) {
				TaskInfoEntity entity = taskList.get(i);
			}
			taskItemList.addAll(taskList);
			// Call onRefreshComplete when the list has been refreshed.
			findTaskAdapter.notifyDataSetChanged();
			findTaskListView.onRefreshComplete();
			// Paging restarts after a reload, so the next pull-up asks for offset 20.
			index = 1;

			super.onPostExecute(taskList);
		}

	}

	/**
	 *
	 * @ClassName: GetDataTaskOnUp
	 * @Description: ListView上拉刷新，此子线程获取数据
	 *
	 */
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
				Thread.sleep(1 * 1000);
				HttpUtils hu = new HttpUtils(5 * 1000);
				hu.configCurrentHttpCacheExpiry(1000);

				if (Utils.isEmpty(httpParams)) {
					return pullUpTaskList;
				} else {
					httpParams.addQueryStringParameter("pageSize",
							pageSize + "");
					// For example, index 2 gives offset 2 × 20 = 40.
					httpParams.addQueryStringParameter("offset", (index
							* pageSize)
							+ "");
					
					String baseUrl = getResources().getString(R.string.server_url);
					String url = baseUrl + "/mobile/taskmanage.ered";

					ResponseStream responseStream = hu.sendSync(
							HttpRequest.HttpMethod.GET, url, httpParams);

					String result = responseStream.readString();
					JSONObject jsonResult = new JSONObject(result);
					JSONArray ja = jsonResult.getJSONArray("ROOT");

					if (ja.length() == 0) {
					} else {
						pullUpTaskList = JsonHelper.getTaskListByJson(ja);
					}

				}
			} catch (Exception e) {

			}

			// Any exception is swallowed above and the empty list is returned, so onPostExecute
			// adds nothing.
			return pullUpTaskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {

			// index advances only when rows arrive, so an empty page or a failed request keeps the
			// next pull-up at the same offset.
			if (Utils.isNotEmpty(taskList)) {
				for (int i = 0; i < taskList.size(); i++) {
					taskItemList.addLast(taskList.get(i));
				}
				index++;
			}

			// Call onRefreshComplete when the list has been refreshed.
			findTaskAdapter.notifyDataSetChanged();
			findTaskListView.onRefreshComplete();
			super.onPostExecute(taskList);
		}

	}
	
	@Override
	protected void onDestroy() {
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
