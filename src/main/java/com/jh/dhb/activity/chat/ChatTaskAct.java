/*
 * Runs the group chat screen for one task. It shows the newest stored messages for the task from
 * the local database, asks the server over HTTP for the task's members and any offline messages,
 * and stores what comes back. Typed messages are saved locally and handed to the long-lived client
 * connection held by the application object. onCreate reads the task from the intent and calls the
 * loaders in a fixed order, because getChatList must set maxMessageId before paging and the
 * offline fetch use it. Events passed to getMessage are appended to the same linked list that
 * backs the adapter, or raise the unread count on the back button when they belong to another
 * task.
 */
package com.jh.dhb.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.ClearEditText;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseNoticeActivity;
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.adapter.ChatTaskAdapter;
import com.jh.dhb.client.Client;
import com.jh.dhb.client.ClientOutputThread;
import com.jh.dhb.entity.AcceptTaskEntity;
import com.jh.dhb.entity.ChatTaskMsgEntity;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.DHBUtils;
import com.jh.dhb.utils.GenerateSequenceUtil;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.PublicWay;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields hold state shared by the HTTP callbacks, the background page loader, send() and
 * getMessage: the loaded rows, the paging cursor and the recipient ids.
 */
public class ChatTaskAct extends BaseNoticeActivity {

	private PullToRefreshListView plChatTaskList;
	private ListView actualListView;
	/**
	 * Backing list of the adapter, oldest row first. Older pages are added at the front with
	 * addFirst, and new, sent and offline messages at the end with addLast, so newer rows sit at
	 * the bottom.
	 */
	private LinkedList<ChatTaskMsgEntity> chatTaskItemList;
	private ChatTaskAdapter chatTaskAdapter;
	private ClearEditText tvChatTaskSendMessage;
	private Button btnChatTaskSend;
	private Button btnChatTaskBackToMain;
	private Button btnTaskDetail;
	private SharePreferenceUtil sUtil;
	private Bundle bundle;
	private Intent intent;
	private String windowTitle;
	private String parentActivityType;
	private String homeTitle;
	private String taskId;
	/**
	 * Id of the newest stored message found by getChatList. It is the upper bound for pull-down
	 * paging and is sent to the server in getOfflineMessage. It stays null when the task has no
	 * stored messages.
	 */
	private String maxMessageId;
	/**
	 * Ids of the other chat members: each accepted user except the current one, plus the publisher
	 * when the publisher is someone else. initToUserList fills it, and send() attaches it to each
	 * outgoing message.
	 */
	private List<Integer> toUserList;
	/**
	 * Unread count shown on the back button. It starts from the caller's extra and grows in
	 * getMessage for events of other tasks with the same screen type.
	 */
	private int parentNewCount = 0;

	private DHBApplication application;
	private TaskInfoEntity taskEntity;

	private DbUtils db;
	private String userId;
	private String userName;

	private TextView tvActionBarTitle;
	/**
	 * Page size for both the first load and each pull-down page.
	 */
	private int pSize = 20;
	/**
	 * Pages already shown. getChatList loads page one, so the first pull-down starts at offset
	 * 20*1 = 20 and the next at 40.
	 */
	private int index = 1;

	/**
	 * Set once the end-of-history notice row has been added, so repeated empty pulls do not add it
	 * again.
	 */
	private boolean isLastVisiable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_chat);

		application = (DHBApplication) getApplicationContext();

		sUtil = new SharePreferenceUtil(this, "login");

		db = DHBDbUtils.getDb(this);

		intent = getIntent();
		bundle = intent.getExtras();
		
		// Registers this screen with the collector. The back button and onDestroy both remove it
		// again.
		ActivityCollector.addActivity(this);

		homeTitle = bundle.getString("homeTitle");
		parentNewCount = bundle.getInt("newMsgCount");
		parentActivityType = bundle.getString("activityType");
		taskEntity = intent.getParcelableExtra("taskEntity");
		windowTitle = taskEntity.getTaskdetail();
		
		taskId = taskEntity.getTaskId();
		
		// Publishes the open task id in a shared variable. onDestroy resets it to an empty string.
		PublicWay.setSysVar("currentChatTaskId", taskId);

		userId = sUtil.getUserId();
		userName = sUtil.getNickName();

		toUserList = new ArrayList<Integer>();
		// Asynchronous: its callback later writes the member count into tvActionBarTitle, which
		// setupViews assigns below.
		getAcceptUserList();

		setupViews();

		initList();

		initViews();

		// Scrolls to the newest row, which getChatList placed last.
		actualListView.setSelection(actualListView.getCount() - 1);

		getOfflineMessage();

	}

	private void setupViews() {

		tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title_chattask);

		tvChatTaskSendMessage = (ClearEditText) findViewById(R.id.chattask_sendmessage);
		btnChatTaskBackToMain = (Button) findViewById(R.id.btn_chattask_backtomain);
		btnChatTaskSend = (Button) findViewById(R.id.btn_chattask_send);
		btnTaskDetail = (Button) findViewById(R.id.btn_see_task_detail);

		plChatTaskList = (PullToRefreshListView) findViewById(R.id.chat_task_list);
	}

	private void initViews() {

		// A title longer than 10 characters is cut to its first 8 characters, line breaks are
		// removed and "..." is added. A 15-character title becomes at most 8 characters plus
		// "...", while one of 9 or 10 characters is kept whole.
		if (windowTitle.length() > 10) {
			windowTitle = windowTitle.substring(0, 8).replaceAll("\r|\n", "")
					.trim()
					+ "...";
		}

		// Back button text is the parent's title plus the unread suffix built by getHomeTitle.
		String pHomeTitle = getHomeTitle(parentNewCount);

		btnChatTaskBackToMain.setText(pHomeTitle);
		tvActionBarTitle.setText(windowTitle);

		btnChatTaskBackToMain
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Leaves the collector and hands the original intent back with RESULT_OK
						// before finishing, so the caller can read the extras it passed in.
						ActivityCollector.removeActivity(ChatTaskAct.this);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
					}
				});

		btnChatTaskSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// send() throws DbException only from the local save. Here it is printed and the
				// click ends.
				try {
					send();
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		});

		tvChatTaskSendMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Each touch posts a scroll to the last row one second later. Returning false
				// leaves the event unconsumed, so the edit text still handles focus and the
				// cursor.
				Handler mHandler = new Handler();
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {

						actualListView.setSelection(actualListView.getCount() - 1);
					}
				};
				mHandler.postDelayed(mRunnable, 1000L);
				return false;
			}
		});

		btnTaskDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The two type checks are independent: a matching type opens its own detail screen
				// with the same task, and any other type opens nothing.
				if (parentActivityType.equals(ActivityType.ZRBFRAGMENT
						.toString())) {

					Intent intent = new Intent(ChatTaskAct.this,
							ZrbTaskDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("homeTitle", "找人帮");
					bundle.putString("windowTitle", "任务详情");
					bundle.putParcelable("taskEntity", taskEntity);
					intent.putExtras(bundle);

					ChatTaskAct.this.startActivity(intent);
					overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
				}

				if (parentActivityType.equals(ActivityType.BBRFRAGMENT
						.toString())) {

					Intent intent = new Intent(ChatTaskAct.this,
							BbrTaskDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("homeTitle", "帮别人");
					bundle.putString("windowTitle", "任务详情");
					bundle.putParcelable("taskEntity", taskEntity);
					intent.putExtras(bundle);

					ChatTaskAct.this.startActivity(intent);
					overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
				}

			}
		});

	}

	public void initList() {

		// BOTH enables pull-down and pull-up. Only the pull-down labels get text; the pull-up
		// labels are left blank.
		plChatTaskList.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = plChatTaskList.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("不要停...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("放开我...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = plChatTaskList.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");

		plChatTaskList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down loads the next older page from the local database.
						new GetDataTaskOnDown().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-up only redraws the list and ends the refresh, since its task
						// returns an empty list.
						new GetDataTaskOnUp().execute();
					}
				});

		plChatTaskList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		// The adapter keeps this same list, so later addFirst and addLast calls followed by
		// notifyDataSetChanged update the view.
		chatTaskItemList = getChatList();

		actualListView = plChatTaskList.getRefreshableView();

		chatTaskAdapter = new ChatTaskAdapter(this, chatTaskItemList,
				sUtil.getUserId());
		actualListView.setFocusable(true);
		actualListView.setAdapter(chatTaskAdapter);

		plChatTaskList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						final ChatTaskMsgEntity item = (ChatTaskMsgEntity) chatTaskAdapter
								.getItem(position - 1);

					}
				});

	}

	/**
	 * Runs the older-page query off the UI thread, then adds the rows to the front of the chat
	 * list on the UI thread.
	 */
	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<ChatTaskMsgEntity>> {

		@Override
		protected List<ChatTaskMsgEntity> doInBackground(Void... params) {

			// Simulates a background job.
			try {
				// Waits one second before querying, so the refresh indicator stays visible at
				// least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			List<ChatTaskMsgEntity> tempList = new ArrayList<ChatTaskMsgEntity>();
			try {
				// With pSize 20 and index 1, this skips the 20 newest rows already shown and reads
				// the next 20 going back from maxMessageId. Rows with a messageId above
				// maxMessageId are excluded, so they do not shift the offset.
				int offset = pSize * index;
				tempList = db.findAll(Selector.from(ChatTaskMsgEntity.class)
						.where(" taskId ", "=", taskId)
						.and(" messageId ", "<=", maxMessageId)
						.orderBy(" messageId ", true).limit(pSize)
						.offset(offset));

				for (int i = 0; i < tempList.size(); i++) {
					ChatTaskMsgEntity t = tempList.get(i);

					// Fills in the sender's name and photo from the stored customer row. Rows with
					// no stored customer keep the values already on the row.
					CustomerInfo customerInfo = db.findFirst(Selector
							.from(CustomerInfo.class).where("customerId", "=",
									t.getFromUserId()));
					if (Utils.isNotEmpty(customerInfo)) {
						String fromUserName = customerInfo.getCustomerName();
						String fromUserHeadPhotoUrl = customerInfo
								.getHeadPhotoUrl();
						t.setFromUserName(fromUserName);
						t.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
					}
				}

				return tempList;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return tempList;
		}

		@Override
		protected void onPostExecute(List<ChatTaskMsgEntity> tempList) {

			// The page comes newest first, so adding each row to the front in turn leaves the page
			// oldest first above the existing rows. index advances only when rows were found.
			if (Utils.isNotEmpty(tempList)) {
				for (int i = 0; i < tempList.size(); i++) {
					chatTaskItemList.addFirst(tempList.get(i));
				}

				index++;

			} else {
				// When nothing older exists, one notice row is placed at the top.
				if (!isLastVisiable) {
					chatTaskItemList.addFirst(new ChatTaskMsgEntity("", "",
							"没有更多信息了", "0"));
					isLastVisiable = true;
				}

			}

			chatTaskAdapter.notifyDataSetChanged();
			plChatTaskList.onRefreshComplete();
			// After a full page of 20 rows is added in front, position 20 is the row that was at
			// the top before the pull.
			actualListView.setSelection(pSize);

			super.onPostExecute(tempList);
		}

	}

	/**
	 * Has no query: it returns an empty list so the pull-up gesture can finish.
	 */
	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {

			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();

			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {

			chatTaskAdapter.notifyDataSetChanged();
			plChatTaskList.onRefreshComplete();

			super.onPostExecute(taskList);
		}

	}

	/**
	 * Fetches the task's status and members from the server and caches them locally, then builds
	 * the recipient list from the database in initToUserList. On HTTP failure the list is still
	 * built, from whatever the database already holds.
	 */
	public void getAcceptUserList() {

		// 5-second timeout, with a 1000 ms response cache.
		HttpUtils hu = new HttpUtils(5 * 1000);

		hu.configCurrentHttpCacheExpiry(1000);

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("reqCode", "getAcceptTaskUser");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("userId", sUtil.getUserId());

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";

		hu.send(HttpRequest.HttpMethod.GET,
				url, params, new RequestCallBack<String>() {
					// 开始请求
					@Override
					public void onStart() {

					}

					// 进度条
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// 成功请求数据
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							
							JSONObject jo = new JSONObject(result);

							// getBoolean and the getInt calls below throw when a key is missing.
							// That lands in the catch, where initToUserList is skipped.
							Boolean success = jo.getBoolean("success");

							if (success) {
								// 首先获取到任务接手状态

								int fTaskStatus = jo.getInt("f_task_status");
								int fNumberOfTask = jo
										.getInt("f_number_of_task");
								taskEntity.setNumberOfTask(fNumberOfTask);

								// The publisher takes the server's task status, while any other
								// user takes their own accept status. Only the changed columns of
								// the local task row are updated.
								if (taskEntity.getFromUserId().equals(userId)) {
									taskEntity.setTaskStatus(fTaskStatus);

									db.update(taskEntity, "numberOfTask",
											"taskStatus");
								} else {
									int accept_status = jo
											.getInt("my_accept_status");
									taskEntity.setAcceptStatus(accept_status);

									db.update(taskEntity, "numberOfTask", "acceptStatus");
								}

								JSONArray ja = jo.getJSONArray("acceptTaskUserList");
								if (ja.length() != 0) {
									for (int i = 0; i < ja.length(); i++) {
										// json对象
										JSONObject acceptTaskUserJo = (JSONObject) ja
												.opt(i);

										AcceptTaskEntity acceptTaskEntity = JsonHelper.getAcceptTaskInfoByJson(acceptTaskUserJo);
										
										CustomerInfo customerInfo = JsonHelper.getCustomerInfoByJson(acceptTaskUserJo);
										
										// An accept row is inserted only when none with the same
										// acceptId exists. The customer row is saved or
										// overwritten every time, so names and photos stay
										// current.
										AcceptTaskEntity temp = db.findFirst(Selector.from(AcceptTaskEntity.class).where("acceptId", "=", acceptTaskEntity.getAcceptId()));
										
										db.saveOrUpdate(customerInfo);
										
										if (Utils.isEmpty(temp)) {
											db.save(acceptTaskEntity);
										}									

									}
								}

								// 获取任务发布人
								JSONObject publishTaskJo = jo.getJSONObject("publishTaskUser");
								
								// Stores the publisher's customer row too, so messages from the
								// publisher can show a name and photo.
								if (Utils.isNotEmpty(publishTaskJo)) {
									CustomerInfo customerInfo = JsonHelper.getCustomerInfoByJson(publishTaskJo);
									db.saveOrUpdate(customerInfo);
								}							

							}
									
							// Runs whether success was true or false, but not when parsing or a
							// database call throws.
							initToUserList();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						initToUserList();
					}
				});

	}

	/**
	 * Adds each accepted user other than the current one, then the publisher if that is someone
	 * else, and shows the member count. For example, three accepted users including the current
	 * user, plus a separate publisher, give 2 + 1 = 3 ids, and the title shows (4) because the
	 * current user is counted too.
	 */
	public void initToUserList() {

		try {
			List<AcceptTaskEntity> list = db.findAll(Selector.from(AcceptTaskEntity.class).where("taskId", "=", taskId));

			if (Utils.isNotEmpty(list)) {
				for (int i = 0; i < list.size(); i++) {

					AcceptTaskEntity temp = list.get(i);

					String aUserId = temp.getAcceptUserId();

					if (!aUserId.equals(userId)) {
						// Ids are stored as strings and must be decimal integers to be parsed
						// here.
						toUserList.add(Integer.parseInt(aUserId));
					}
				}
			}

			if (!taskEntity.getFromUserId().equals(userId)) {
				toUserList.add(Integer.parseInt(taskEntity.getFromUserId()));
			}

			// The +1 counts the current user, who is never added to toUserList.
			int count = toUserList.size() + 1;

			tvActionBarTitle.setText(windowTitle + "(" + count + ")");

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the 20 newest rows for the task, newest first, and records the first one's id as
	 * maxMessageId. Adding each row to the front turns the list oldest first. With no stored rows
	 * it returns an empty list and leaves maxMessageId unchanged.
	 */
	public LinkedList<ChatTaskMsgEntity> getChatList() {

		LinkedList<ChatTaskMsgEntity> linkList = new LinkedList<ChatTaskMsgEntity>();

		try {
			List<ChatTaskMsgEntity> tempList = db.findAll(Selector.from(ChatTaskMsgEntity.class)
					.where("taskId", "=", taskId)
					.orderBy("messageId", true).limit(pSize).offset(0));

			if (Utils.isNotEmpty(tempList)) {
				
				this.maxMessageId = tempList.get(0).getMessageId();
				
				for (int i = 0; i < tempList.size(); i++) {
					ChatTaskMsgEntity t = tempList.get(i);

					CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=",t.getFromUserId()));	
					if (Utils.isNotEmpty(customerInfo)) {
						String fromUserName = customerInfo.getCustomerName();
						String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
						t.setFromUserName(fromUserName);
						t.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
					}
				
					linkList.addFirst(t);
				}

				return linkList;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return linkList;
	}

	/**
	 * Asks the server for messages of this task, passing maxMessageId. New ones are appended under
	 * a notice row and saved.
	 */
	public void getOfflineMessage() {

		// 10-second timeout, no response caching and no retries, so each call goes to the server
		// once.
		HttpUtils hu = new HttpUtils(10 * 1000);

		hu.configCurrentHttpCacheExpiry(0);

		hu.configRequestRetryCount(0);

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("reqCode", "getOfflineMessage");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("maxMessageId", maxMessageId);

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/chattask.ered";

		hu.send(HttpRequest.HttpMethod.GET,
				url, params, new RequestCallBack<String>() {
					// 开始请求
					@Override
					public void onStart() {

					}

					// 进度条
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// 成功请求数据
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;

						try {
							JSONObject jo = new JSONObject(result);

							Boolean success = jo.getBoolean("success");

							if (success) {
								JSONArray ja = jo.getJSONArray("offlineMsgList");

								if (Utils.isNotEmpty(ja)) {
									
									// The notice row is added once per returned list, before the
									// per-message duplicate check.
									chatTaskItemList.addLast(new ChatTaskMsgEntity("", "", "以上是历史消息", "0"));

									for (int i = 0; i < ja.length(); i++) {
										// json对象
										JSONObject offlineMsgJo = (JSONObject) ja.opt(i);
										
										ChatTaskMsgEntity temp = JsonHelper.getChatTaskMsgEntity(offlineMsgJo);										

										try {
											// A message whose messageId is already stored is
											// skipped, so running the fetch again adds no
											// duplicate rows to the list or the database.
											ChatTaskMsgEntity entity = db.findFirst(Selector.from(ChatTaskMsgEntity.class)
													.where("messageId", "=", temp.getMessageId()));
											if (Utils.isEmpty(entity)) {
												chatTaskItemList.addLast(temp);
												db.save(temp);												
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									}

									chatTaskAdapter.notifyDataSetChanged();
									// Scrolls to the last row so the newest offline message is
									// visible.
									actualListView.setSelection(actualListView.getCount() - 1);
								}
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					} 
				});

	}

	/**
	 * Sends only while Utils.canChat accepts the task status. Otherwise it appends a notice row
	 * that is shown but not saved.
	 */
	private void send() throws DbException {
		
		if (Utils.canChat(taskEntity.getTaskStatus())) {
			String contString = tvChatTaskSendMessage.getText().toString();

			// Text the helper treats as empty returns without a toast. Spaces-only text trims to
			// length 0 and gets the toast instead; for example, "  hi " is sent as "hi".
			if (Utils.isNotEmpty(contString)) {
				contString = contString.trim();
			} else {
				return;
			}

			if (contString.length() == 0) {
				Toast.makeText(ChatTaskAct.this, "不能发送空消息",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Text longer than 100 characters after trimming returns without a toast and stays in
			// the box.
			if (contString.length() > 100) {
				return;
			}

			// The sequence id becomes both the local row's key and the messageId sent over the
			// connection, so copies of the message can be matched by id.
			String messageId = GenerateSequenceUtil.generateSequenceNo();
			String createtime = Utils.getCurrentTime();

			ChatTaskMsgEntity entity = new ChatTaskMsgEntity();
			entity.setMessageId(messageId);
			entity.setFromUserId(userId);
			entity.setMessage(contString);
			entity.setTaskId(taskId);
			entity.setCreatetime(createtime);
			entity.setFromUserHeadPhotoUrl(sUtil.getHeadPhotoUrl());
			
			// The message is shown and saved before the network step, so it stays in the list and
			// the database even when the connection is down.
			chatTaskItemList.addLast(entity);
			chatTaskAdapter.notifyDataSetChanged();
			tvChatTaskSendMessage.setText("");
			actualListView.setSelection(actualListView.getCount() - 1);
			
			db.save(entity);
			
			try {

				boolean isStarted = application.isClientStart();
				// With no client started, a toast is shown. With a client whose output thread is
				// not started, nothing is sent and no toast appears.
				if (isStarted) {

					Client client = application.getClient();
					ClientOutputThread out = client.getClientOutputThread();

					if (out.isStart()) {
						TranObject<TextMessage> o = new TranObject<TextMessage>(
								TranObjectType.MESSAGE);
						TextMessage message = new TextMessage();
						message.setMessage(contString);					
						message.setCreatetime(createtime);
						message.setMesageId(messageId);
						message.setFromUserId(userId);
						message.setFromUserName(userName);
						message.setTaskId(taskId);

						o.setObject(message);
						// userId is parsed as an int, so it must be a decimal string.
						o.setFromUser(Integer.parseInt(userId));
						o.setToUserList(toUserList);
						o.setGroupId(taskId);
						o.setPublishTaskUserId(taskEntity.getFromUserId());
						// Hands the message to the client's output thread. The recipients are
						// toUserList and the group is the task id.
						out.setMsg(o);
					}

				} else {
					Toast.makeText(ChatTaskAct.this, "你已经和服务器断开",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else {
			chatTaskItemList.addLast(new ChatTaskMsgEntity("", "", "任务已经关闭，不能聊天了", "0"));
			chatTaskAdapter.notifyDataSetChanged();
			plChatTaskList.onRefreshComplete();
			actualListView.setSelection(actualListView.getCount() - 1);
		}
	}
	
	@Override
	protected void onDestroy() {

		// Clears the shared task id set in onCreate before the screen goes away.
		PublicWay.setSysVar("currentChatTaskId", "");
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {


		super.onResume();
	}

	/**
	 * An event whose group id equals this task is shown as a row. Any other event only raises the
	 * back button's count when its screen type matches parentActivityType. Exceptions while
	 * handling events for this task are swallowed.
	 */
	public void getMessage(TranObject msg) {

		String groupId = msg.getGroupId();

		if (Utils.isNotEmpty(groupId)
				&& groupId.equals(taskId)) {

			try {

				ActivityType aType = msg.getActivityType();
				
				switch (msg.getType()) {
				case MESSAGE:
					refreshList(msg);
					break;
				case ACCEPTTASK:
					
					// Accept and give-up events carry a SerAcceptTaskEntity. It is replaced by a
					// TextMessage holding the user's name, a fixed text and the current time, so
					// refreshList can treat it like a chat message.
					SerAcceptTaskEntity serAcceptTaskEntity = (SerAcceptTaskEntity) msg.getObject();					
					String message = serAcceptTaskEntity.getAcceptUserName()
							+ " 接受了任务 "
							+ Utils.getCurrentTime("HH:mm");					

					TextMessage text = new TextMessage(groupId, "0", message, "");
					text.setMesageId(msg.getMessageId());
					msg.setObject(text);
					refreshList(msg);
					
					break;
				case GIVEUPTASK:
					
					SerAcceptTaskEntity temp = (SerAcceptTaskEntity) msg.getObject();					
					String giveupMessage = temp.getAcceptUserName()
							+ " 放弃了任务 "
							+ Utils.getCurrentTime("HH:mm");				
					
					TextMessage giveUpText = new TextMessage(groupId, "0", giveupMessage, "");
					giveUpText.setMesageId(msg.getMessageId());
					msg.setObject(giveUpText);
					refreshList(msg);			
							
					switch (aType) {
					case ZRBFRAGMENT:		
						
						// On a give-up event for the ZRBFRAGMENT type, the status written to the
						// database through DHBUtils is also copied to the in-memory task, so later
						// canChat checks in send() use it.
						int taskStatus = DHBUtils.updateTaskStatus(taskId, 1, db);
						taskEntity.setTaskStatus(taskStatus);
					
						break;

					default:
						break;
					}
					

					break;
				case REWARDTASK:
					
					String rewardMessage = "任务已打赏，请确认 "
							+ Utils.getCurrentTime("HH:mm");
					
					TextMessage rewardText = new TextMessage(
							groupId, "0", rewardMessage, "");
					rewardText.setMesageId(msg.getMessageId());
					msg.setObject(rewardText);
					refreshList(msg);
					
					switch (aType) {
					case BBRFRAGMENT:		
						
						// On a reward event for the BBRFRAGMENT type, the database and the
						// in-memory task both get status 3 and accept status 9.
						DHBUtils.updateTaskStatus(taskId, 3, 9, db);
						
						taskEntity.setAcceptStatus(9);
						taskEntity.setTaskStatus(3);

						break;

					default:
						break;
					}
					
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
			
		} else {
			
			ActivityType aType = msg.getActivityType();
			
			if (parentActivityType.equals(aType.toString())) {
				
				// Raising the count from 99 to 100 changes the suffix from (99) to (99+).
				parentNewCount++;
				
				String pHomeTitle = getHomeTitle(parentNewCount);
				
				btnChatTaskBackToMain.setText(pHomeTitle);
				
			}
		}

	}

	@SuppressWarnings("unchecked")
	public void refreshList(TranObject obj) throws DbException {
	
		TextMessage text = (TextMessage) obj.getObject();

		String messageId = text.getMesageId();
		String message = text.getMessage();
		String createtime = text.getCreatetime();
		String taskId = text.getTaskId();
		String fromUserId = text.getFromUserId();		
		
		CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class)
				.where("customerId", "=", fromUserId));
		
		// System events (fromUserId "0") and senders not stored yet keep the message's own name and photo.
		String fromUserName = customerInfo == null ? text.getFromUserName() : customerInfo.getCustomerName();
		String fromUserHeadPhotoUrl = customerInfo == null ? text.getFromUserHeadPhoto() : customerInfo.getHeadPhotoUrl();
		
		ChatTaskMsgEntity entity = new ChatTaskMsgEntity();
		entity.setMessage(message);
		entity.setFromUserId(fromUserId);
		entity.setCreatetime(createtime);
		entity.setMessageId(messageId);
		entity.setTaskId(taskId);
		entity.setFromUserName(fromUserName);
		entity.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);

		chatTaskItemList.addLast(entity);
		chatTaskAdapter.notifyDataSetChanged();
		actualListView.setSelection(actualListView.getCount() - 1);
		
		db.save(entity);

	}

	
	/**
	 * Builds the back button text: homeTitle alone for 0 or less, homeTitle plus "(n)" for 1 to 99
	 * (5 gives "(5)"), and homeTitle plus "(99+)" for 100 or more.
	 */
	public String getHomeTitle(int newMsgCount){

		String sTitle = "";
		
		if (newMsgCount <= 0) {
			
			sTitle = "";
			
		}else if (newMsgCount < 100) {
			sTitle = "(" + String.valueOf(newMsgCount) + ")";
			
		}else if (newMsgCount >= 100) {
			sTitle = "(99+)";
		}
		
		return homeTitle + sTitle;
	}

}
