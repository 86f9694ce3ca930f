/*
 * Shows one task handed in through the launch intent and lets the user accept it with a long press
 * on the accept button. onCreate binds the views and fills them from the task, then asks the
 * server who has already accepted it. Accepting checks the local database first and stops if the
 * task is already saved there. Otherwise it calls the server; on success it saves the task, its
 * images, a chat entry, a system message and the publisher as a contact, posts a group message,
 * tells the socket client, and closes every collected activity. Every network call is
 * asynchronous, and all results go to the shared hint text view.
 */
package com.jh.dhb.activity.bbr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.MyDialog;

import com.alibaba.fastjson.JSON;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.adapter.AcceptUserAdapter;
import com.jh.dhb.adapter.ImageGridAdapter;
import com.jh.dhb.client.Client;
import com.jh.dhb.client.ClientOutputThread;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.AcceptTaskEntity;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

// 任务详情页面，长按按钮接受任务
public class FindTaskDetailAct extends BaseActivity {

	/**
	 * Local xUtils database: acceptTask looks here for an already saved task and saves the task,
	 * images, chat, message and contact after a successful accept.
	 */
	private DbUtils db;

	/**
	 * Read from the "taskEntity" parcelable extra in onCreate; setupViews, initViews and
	 * acceptTask all dereference it, so the launch intent must carry it.
	 */
	private TaskInfoEntity taskEntity;

	private Button acceptBtn;

	/**
	 * One hint view receives every status message on this screen, including those from applyAbpp
	 * after the apply dialog.
	 */
	private TextView acceptHintMsg;

	private TextView tvFromUserName;
	private TextView tvTaskDetail;
	private TextView tvTaskOfferCount;
	private TextView tvTaskAddress;
	private TextView tvPublishTime;
	private ImageView ivTaskType;
	private ImageView ivHeadPhoto;
	private TextView tvTotalNumberOfTask;
	private TextView tvNowAcceptUserCount;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private LinearLayout llEndTime;

	private Intent intent;
	private Bundle bundle;

	/**
	 * Backs acceptUserAdapter by reference, so getAcceptUserList fills it in place and then calls
	 * notifyDataSetChanged.
	 */
	private LinkedList<AcceptTaskEntity> acceptTaskItemList;
	private AcceptUserAdapter acceptUserAdapter;

	private GridView acceptUserGridView;
	private GridView gvImage;
	private GridView gridView;

	private LinearLayout llAcceptUserDivider;
	private LinearLayout llAcceptUser;

	/**
	 * Preferences file "login" supplies the user id, account, nickname, phone number and the chat
	 * host and web port.
	 */
	private SharePreferenceUtil sUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initActionBar and setupViews look up their views, or every
		// findViewById returns null.
		setContentView(R.layout.bbr_find_task_detail_act);
		initActionBar();
		db = DHBDbUtils.getDb(this);
		sUtil = new SharePreferenceUtil(FindTaskDetailAct.this, "login");
		// 将该Activity添加到容器中
		ActivityCollector.addActivity(FindTaskDetailAct.this);
		intent = getIntent();
		bundle = intent.getExtras();
		// No null check here: a missing extra makes setupViews fail on
		// taskEntity.getImageInfoList().
		taskEntity = (TaskInfoEntity) intent.getParcelableExtra("taskEntity");
		setupViews();
		initViews();
	}

	/**
	 * Closing through the back button removes this activity from the collector and returns
	 * RESULT_OK with the launch intent unchanged, then plays the slide-out animation.
	 */
	private void initActionBar() {
		TextView title = (TextView) this
				.findViewById(R.id.action_bar_title_taskdetail);
		title.setText("任务详情");
		Button backToMain = (Button) this
				.findViewById(R.id.btn_taskdetail_backtomain);
		backToMain.setText("返回");
		backToMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCollector.removeActivity(FindTaskDetailAct.this);
				FindTaskDetailAct.this.setResult(RESULT_OK, intent);
				FindTaskDetailAct.this.finish();
				overridePendingTransition(R.animator.slide_left_in,
						R.animator.slide_right_out);
			}
		});
	}

	private void setupViews() {
		acceptBtn = (Button) findViewById(R.id.btn_accept_task);
		acceptHintMsg = (TextView) findViewById(R.id.accept_task_hint_msg);
		tvFromUserName = (TextView) findViewById(R.id.from_user_name_find_detail);
		tvTaskDetail = (TextView) findViewById(R.id.task_detail_find_detail);

		tvTaskOfferCount = (TextView) findViewById(R.id.task_offer_count_find_detail);

		tvTaskAddress = (TextView) findViewById(R.id.task_address_find_detail);
		tvPublishTime = (TextView) findViewById(R.id.publish_time_find_detail);
		tvTotalNumberOfTask = (TextView) findViewById(R.id.number_of_task_find_detail);
		tvNowAcceptUserCount = (TextView) findViewById(R.id.now_accept_user_count_find_detail);
		tvStartTime = (TextView) findViewById(R.id.task_start_time_find_detail);
		tvEndTime = (TextView) findViewById(R.id.task_end_time_find_detail);

		tvTaskDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
		ivTaskType = (ImageView) findViewById(R.id.task_type_img_find_detail);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_find_detail);

		llEndTime = (LinearLayout) findViewById(R.id.task_end_time_find_detail_ll);

		llAcceptUserDivider = (LinearLayout) findViewById(R.id.accept_user_divider);

		llAcceptUser = (LinearLayout) findViewById(R.id.ll_accept_user);
		// The accept-user section stays hidden until getAcceptUserList finds at least one user; if
		// the request fails it stays hidden.
		llAcceptUser.setVisibility(View.GONE);
		llAcceptUserDivider.setVisibility(View.GONE);

		acceptUserGridView = (GridView) findViewById(R.id.accept_user_grid_find_detail);

		gvImage = (GridView) findViewById(R.id.image_gridview_find_detail);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ArrayList<ImageInfo> imageInfoList = taskEntity
				.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			ImageGridAdapter pAdapter = new ImageGridAdapter(FindTaskDetailAct.this,
					imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<String> urlList = new ArrayList<>();

					// Builds full URLs for all images, not only the tapped one, so the pager can
					// swipe through them; position selects the starting page.
					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"
								+ imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}

			});
		}

		acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A short tap only shows a warning hint; accepting needs a long press.
				Utils.showHintMsgOnWaring(FindTaskDetailAct.this, acceptHintMsg,
						"讨厌，你就不能按久点么");
			}
		});
		acceptBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the short-click warning is not shown
				// as well.
				acceptTask();
				return true;
			}
		});
	}

	// 初始化界面，加载数据
	public void initViews() {
		// Relative image paths are joined to the server_url string resource with a "/"; with no
		// path the bundled default head photo is shown.
		String headPhotoUrl = taskEntity.getFromUserHeadPhotoUrl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(
					getString(R.string.server_url) + "/"
							+ headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		tvTaskDetail.setText(taskEntity.getTaskdetail());

		int taskType = taskEntity.getTaskType();
		int resId = Utils
				.getTaskTypeImageResIdDark(taskType);
		// A zero resource id means no icon is known for the task type, so the layout's default
		// image is kept.
		if (resId != 0) {
			ivTaskType.setImageResource(resId);
		}

		tvFromUserName.setText(taskEntity.getFromUserName());

		// 设置悬赏值
		int offerType = taskEntity.getOfferType();
		// Type 1 shows the gold coin count and type 2 the points count, each in its own colour;
		// any other type leaves the offer text as the layout has it.
		if (offerType == 1) {
			int offerCount = taskEntity.getOfferGoldCoinCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "金币");
			tvTaskOfferCount.setTextColor(getResources().getColor(
					R.color.gold_text_color));
		} else if (offerType == 2) {
			int offerCount = taskEntity.getOfferPointsCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "积分");
			tvTaskOfferCount.setTextColor(getResources().getColor(
					R.color.points_text_color));
		}

		// 设置任务地址，若任务地址为空，则显示区县名
		String taskAddress = taskEntity.getTaskAdress();
		// Falls back to the county name when the task address is empty.
		if (Utils.isEmpty(taskAddress)) {
			taskAddress = taskEntity.getCountyName();
		}
		tvTaskAddress.setText(taskAddress);

		// 设置发布时间
		String createtime = taskEntity.getCreateTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createTime must match "yyyy-MM-dd HH:mm:ss"; if parsing fails the stack trace is printed
		// and the publish time keeps its layout text.
		try {
			tvPublishTime.setText(Utils.showTime(df.parse(createtime), null));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// 设置任务人数和 当前接单人数
		int totalCount = taskEntity.getTotalNumberOfTask();
		// numberOfTask holds the remaining places, so the accepted count is total minus remaining:
		// total 5 with 3 left shows 2 accepted.
		int nowCount = totalCount - taskEntity.getNumberOfTask();
		tvTotalNumberOfTask.setText("需要人数：" + totalCount + "人");
		tvNowAcceptUserCount.setText("接单人数：" + nowCount + "人");

		// 设置任务开始时间
		tvStartTime.setText(Utils.getWeekDate(taskEntity.getStartTime(),
				"yyyy年MM月dd日 HH:mm"));

		// 设置任务结束时间
		String endTime = taskEntity.getEndTime();
		// Tasks with no end time hide the whole end-time row instead of showing an empty value.
		if (Utils.isNotEmpty(endTime)) {
			tvEndTime.setText(Utils.getWeekDate(endTime, "yyyy年MM月dd日 HH:mm"));
		} else {
			llEndTime.setVisibility(View.GONE);
		}

		final ArrayList<ImageInfo> imageInfoList = taskEntity
				.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ImageGridAdapter pAdapter = new ImageGridAdapter(FindTaskDetailAct.this,
					imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<String> urlList = new ArrayList<>();

					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"
								+ imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}

			});
		} else {
			// With no images the grid is hidden so it takes no space.
			gvImage.setVisibility(View.GONE);
		}

		acceptTaskItemList = new LinkedList<AcceptTaskEntity>();
		acceptUserAdapter = new AcceptUserAdapter(FindTaskDetailAct.this,
				acceptTaskItemList);
		acceptUserGridView.setAdapter(acceptUserAdapter);
		acceptUserGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(FindTaskDetailAct.this, "点击了item",
								Toast.LENGTH_SHORT).show();

						return;

					}

				});
		// Runs last so the adapter and grid listener already exist when the asynchronous response
		// fills the list.
		getAcceptUserList(taskEntity.getTaskId());

	}

	/**
	 * Fetches the users who have accepted the task and shows them in the grid. It times out after
	 * 5000 ms, and a cached GET response is reused for up to 1000 ms.
	 */
	public void getAcceptUserList(final String taskId) {
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "getAcceptTaskUser");
		params.addQueryStringParameter("taskId", taskId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";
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
						try {
							String result = responseInfo.result;
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							// When success is false nothing changes, so the section keeps its
							// current visibility.
							if (success) {
								JSONArray ja = jo.getJSONArray("acceptTaskUserList");
								if (ja.length() != 0) {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject acceptTaskUserJo = (JSONObject) ja
												.opt(i);
										AcceptTaskEntity acceptTaskEntity = JsonHelper
												.getAcceptTaskInfoByJson(acceptTaskUserJo);
										// addFirst reverses the server order: entries A, B, C end
										// up in the list as C, B, A.
										acceptTaskItemList
												.addFirst(acceptTaskEntity);
										AcceptTaskEntity temp = db.findFirst(Selector
												.from(AcceptTaskEntity.class)
												.where("acceptId", "=",
														acceptTaskEntity
																.getAcceptId()));
										Utils.isEmpty(temp);
									}
								}
								// Visibility is decided after the loop; if any entry or database
								// lookup throws, the catch skips this step and the adapter is not
								// notified.
								if (Utils.isNotEmpty(acceptTaskItemList)) {
									llAcceptUser.setVisibility(View.VISIBLE);
									llAcceptUserDivider
											.setVisibility(View.VISIBLE);
									acceptUserAdapter.notifyDataSetChanged();
								} else {
									llAcceptUser.setVisibility(View.GONE);
									llAcceptUserDivider
											.setVisibility(View.GONE);
								}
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

	/**
	 * Opens the full-screen pager with every URL and the tapped index; tapping the third of four
	 * images passes index 2.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(FindTaskDetailAct.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	// 接单任务
	public void acceptTask() {
		// Reads the field at call time, so a task set through setTaskEntity after onCreate is the
		// one accepted even though the views still show the old one.
		TaskInfoEntity taskEntity = (TaskInfoEntity) this.taskEntity;
		final String taskId = taskEntity.getTaskId();
		final int taskType = taskEntity.getTaskType();
		final String userId = sUtil.getUserId();
		String account = sUtil.getAccount();
		try {
			// A task already saved locally means this device has accepted or stored it before; one
			// hint is shown when the saved acceptor is this user, another otherwise, and no
			// request is sent.
			TaskInfoEntity temp = db.findFirst(Selector
					.from(TaskInfoEntity.class).where("taskId", "=", taskId));
			if (Utils.isNotEmpty(temp)) {
				String tempUserId = temp.getAcceptUserId();
				if (Utils.isNotEmpty(tempUserId) && tempUserId.equals(userId)) {
					Utils.showHintMsgOnFailure(FindTaskDetailAct.this,
							acceptHintMsg, "是队友了");
				} else {
					Utils.showHintMsgOnFailure(FindTaskDetailAct.this,
							acceptHintMsg, "我就是你啊");
				}
				return;
			}
		} catch (DbException e1) {
			// A database error is only logged, and the accept request still goes out.
			e1.printStackTrace();
		}

		HttpUtils hu = new HttpUtils(5000);
		// No retries, so a single long press sends at most one accept request.
		hu.configRequestRetryCount(0);
		final String acceptTime = Utils.getCurrentTime();
		// The accept time is put on the entity before the request, so the saved copy carries the
		// same time that was sent.
		taskEntity.setAcceptTime(acceptTime);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "acceptTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("account", account);
		params.addQueryStringParameter("acceptTime", acceptTime);
		params.addQueryStringParameter("taskType", String.valueOf(taskType));
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";

		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Utils.showHintMsgLongTime(FindTaskDetailAct.this,
								acceptHintMsg, "接受中...");

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							// All three fields are read with strict getters; if any is missing,
							// the JSONException is caught and only the "accepting" hint remains.
							String msg = jo.getString("msg");
							String nowAcceptUserCountStr = jo
									.getString("now_acceptuser_count");
							int numberOfTask = jo.getInt("number_of_task");
							// The server may send an empty count, which is shown as 0.
							if (nowAcceptUserCountStr.equals("")) {
								nowAcceptUserCountStr = "0";
							}
							// The accepted count is updated whether or not the accept succeeded.
							tvNowAcceptUserCount.setText("接单人数："
									+ nowAcceptUserCountStr + "人");
							if (success) {
								Utils.showHintMsgOnSuccess(
										FindTaskDetailAct.this, acceptHintMsg,
										"谢谢您接单");

								taskEntity.setAcceptUserId(userId);
								taskEntity.setNumberOfTask(numberOfTask);
								// The entity is changed before saving so the stored row holds this
								// user as acceptor, the server's remaining count and status 5;
								// acceptTask later uses this row to refuse a second accept.
								taskEntity.setAcceptStatus(5);

								db.save(taskEntity);
								final ArrayList<ImageInfo> imageInfoList = taskEntity
										.getImageInfoList();
								if (Utils.isNotEmpty(imageInfoList)) {
									for (int i = 0; i < imageInfoList.size(); i++) {
										ImageInfo imgInfo = imageInfoList
												.get(i);
										db.save(imgInfo);
									}
								}

								// One id is shared by the local system message in createChat and
								// the group message sent in sendMessage, so both copies carry the
								// same mid.
								final String messageId = UUID.randomUUID()
										.toString();
								// createChat and sendMessage can throw; the outer catch then skips
								// the contact save and socketAccept, so the screen stays open
								// after the task is already saved.
								createChat(taskEntity, messageId);
								sendMessage(taskEntity, messageId);

								// 设置联系人
								CustomerInfo cInfo = new CustomerInfo();
								cInfo.setCustomerId(taskEntity.getFromUserId());
								cInfo.setCustomerName(taskEntity
										.getFromUserName());
								cInfo.setHeadPhotoUrl(taskEntity
										.getFromUserHeadPhotoUrl());
								// saveOrUpdate keeps one contact row per publisher when the same
								// user publishes several tasks.
								db.saveOrUpdate(cInfo);
								// Tells the task's group over the socket, then closes every collected
								// activity, this one included, and empties the collector.
								socketAccept(taskId, userId);
							} else if (msg.equals("applyAbpp")) {

								Utils.showHintMsgOnFailure(
										FindTaskDetailAct.this, acceptHintMsg,
										"接受失败");

								final MyDialog applyDialog = new MyDialog(
										FindTaskDetailAct.this, "提示",
										"加入“阿邦跑跑”才能接受快递任务\n提醒：审核将在24小时内完成");
								applyDialog.setSureButton("立即申请",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String phoneNum = sUtil
														.getPhoneNum();
												applyAbpp(userId, phoneNum,
														acceptHintMsg);
												applyDialog.dismiss();
												// After the apply request is sent, all collected
												// activities are closed without waiting for the
												// reply.
												ActivityCollector.finishAll();
												ActivityCollector.removeAll();
											}
										});
								applyDialog.show();
							} else {
								Utils.showHintMsgOnFailure(
										FindTaskDetailAct.this, acceptHintMsg,
										msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showHintMsgOnFailure(FindTaskDetailAct.this,
								acceptHintMsg, "网络连接失败！");
					}
				});
	}

	/**
	 * Opens a local chat for the task. The chat id and group id are both the task id, so each task
	 * gets exactly one chat. A first system message is stored as read in that chat, and a
	 * DbException from either save goes to the caller.
	 */
	private void createChat(TaskInfoEntity taskEntity, final String messageId)
			throws DbException {
		String taskDetail = taskEntity.getTaskdetail();
		final String task_id = taskEntity.getTaskId();
		// The title is the task detail passed through Utils.formatTaskDetail with 15; 3 is the
		// chat type value given to the ChatingsInfo constructor.
		ChatingsInfo chatingInfo = new ChatingsInfo(Utils.formatTaskDetail(
				taskDetail, 15), 3, sUtil.getUserId());

		chatingInfo.setImageUrl(taskEntity.getFromUserHeadPhotoUrl());
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		chatingInfo.setChatingId(task_id);
		chatingInfo.setGroupId(task_id);
		db.save(chatingInfo);

		GroupMessage groupMessage = new GroupMessage("system",
				sUtil.getUserId(), "你  接受了任务", "2");
		groupMessage.setGroupid(task_id);
		groupMessage.setMid(messageId);
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setMsgStatus("0");
		groupMessage.setOwner(sUtil.getUserId());
		db.save(groupMessage);
	}

	/**
	 * Posts a group message announcing the accept to the chat server, reusing messageId so it
	 * matches the local system message. The body is the GroupMessage serialized by fastjson, sent
	 * as the multipart field "jsonString".
	 */
	private void sendMessage(TaskInfoEntity taskEntity, final String messageId)
			throws Exception {
		String msg = sUtil.getNickName() + "    接受了任务";
		if ("".equals(msg.trim())) {
			return;
		}
		// The text is the nickname plus nine fixed characters, four spaces and five CJK
		// characters. A nickname longer than 246 characters makes it exceed 255, and then nothing
		// is sent.
		if (msg.length() > 255) {
			return;
		}

		final String groupid = taskEntity.getTaskId();
		final GroupMessage groupMessage = new GroupMessage(sUtil.getUserId(),
				"", msg, "3");
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(groupid);
		groupMessage.setMsgposition("0");

		String jsonString = JSON.toJSONString(groupMessage);

		// No retries and no caching, so each accept posts the message exactly once.
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		hu.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "sendMsg");
		params.addQueryStringParameter("groupid", groupid);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("jsonString", new StringBody(jsonString));
		params.setBodyEntity(mpEntity);
		// The chat server address comes from the saved host and web port, not from the server_url
		// resource used by the other requests.
		String chatUrl = "http://" + sUtil.getHost() + ":"
				+ sUtil.getWebPort() + "/cim/groupmmessage.ered";
		hu.send(HttpRequest.HttpMethod.POST, chatUrl, params,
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
						try {
							String result = responseInfo.result;
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							success.booleanValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * When the socket client is running, hands an ACCEPTTASK transfer object with the task id,
	 * acceptor id and nickname to the client's output thread. When the client is not running,
	 * nothing is sent, but the collected activities are still closed.
	 */
	public void socketAccept(String taskId, String acceptUserId) {
		DHBApplication application = (DHBApplication) this.getApplicationContext();
		if (application.isClientStart()) {
			Client client = application.getClient();
			ClientOutputThread out = client.getClientOutputThread();
			TranObject<SerAcceptTaskEntity> o = new TranObject<SerAcceptTaskEntity>(
					TranObjectType.ACCEPTTASK);
			SerAcceptTaskEntity serAcceptTaskEntity = new SerAcceptTaskEntity();
			serAcceptTaskEntity.setTaskId(taskId);
			serAcceptTaskEntity.setAcceptUserId(acceptUserId);
			serAcceptTaskEntity.setAcceptUserName(sUtil.getNickName());
			o.setObject(serAcceptTaskEntity);
			// setMsg gives the object to the output thread, which sends it; this call does not
			// block on the socket.
			out.setMsg(o);
		}
		ActivityCollector.finishAll();
		ActivityCollector.removeAll();
	}

	/**
	 * Asks the server to grant the applyAbpp right to this user and phone number. The server's msg
	 * is shown in tvContent as success or failure, and a network error shows a fixed message.
	 */
	public void applyAbpp(String userId, String phoneNum,
			final TextView tvContent) {

		HttpUtils hu = new HttpUtils(5000);
		// Cached responses are reused for up to 1000 ms, and there are no retries, so a failed
		// apply is reported at once.
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "applyRight");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("applyType", "applyAbpp");
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";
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
						try {
							String result = responseInfo.result;
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							if (success) {
								Utils.showHintMsgOnSuccess(
										FindTaskDetailAct.this, tvContent, msg);
							} else {
								Utils.showHintMsgOnFailure(
										FindTaskDetailAct.this, tvContent, msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showHintMsgOnFailure(FindTaskDetailAct.this,
								tvContent, "网络连接失败！");
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the collector on every destroy path, so finishAll never holds
		// a dead reference to it.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	public TaskInfoEntity getTaskEntity() {
		return taskEntity;
	}

	/**
	 * Replaces only the field; views already filled by initViews are not refreshed.
	 */
	public void setTaskEntity(TaskInfoEntity taskEntity) {
		this.taskEntity = taskEntity;
	}

}
