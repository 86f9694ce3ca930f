/*
 * Shows one task to the user who accepted it and lets them confirm completion, give up, open the
 * task's group chat or share the task. onCreate reads the TaskInfoEntity and list position from
 * the intent and wires the views. It loads the task's accepted-user rows from the local database
 * into a list that the grid adapter also reads, fills the views, then schedules one server sync a
 * second later. That sync upserts accepted users and customers and reloads the list in place.
 * Confirming (long press, only from status 5) and giving up (after a dialog) each send a GET to
 * the task-manage endpoint. On success each writes status 6 or 8 locally, saves a group message
 * and posts it to the chat server under one message id, and finishes with RESULT_OK carrying that
 * status and the position.
 */
package com.jh.dhb.activity.bbr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.org.dhb.frame.widget.MyDialog;
import base.org.dhb.frame.widget.share.ThirdPartyShareUtil;

import com.alibaba.fastjson.JSON;
import com.jh.dhb.R;
import com.jh.dhb.activity.BaseActivity;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.utils.TaskDetailMorePopWindow;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects a parcelable extra "taskEntity" and an int extra "position"; when the activity ends
 * after a confirm or give-up, the result intent carries ACCEPT_STATUS and the same position so the
 * caller can update that row.
 */
public class BbrTaskDetailAct extends BaseActivity {
	/**
	 * Result-intent key; confirmTask puts 6 under it and giveUpTask puts 8.
	 */
	public static final String ACCEPT_STATUS = "ACCEPT_STATUS";
	private TextView tvFromUserName, tvTaskDetail, tvTaskOfferCount,
			tvTaskAddress, tvDistance, tvTotalNumberOfTask,
			tvNowAcceptUserCount, tvStartTime, tvEndTime, tvTruename,tvPhoneNum;

	private LinearLayout llEndTime,llAcceptUserDivider,llAcceptUser;
	private GridView gvImage,acceptUserGridView;
	private ImageView ivTaskType, ivHeadPhoto;
	private Button btnBeginChating ,confirmBtn;
	private TaskInfoEntity taskEntity;
	private AcceptUserAdapter acceptUserAdapter;
	private TextView confirmHintMs;
	/**
	 * Same list instance handed to AcceptUserAdapter, so it is cleared and refilled in place
	 * rather than replaced; a new list would leave the adapter showing stale rows.
	 */
	private LinkedList<AcceptTaskEntity> acceptTaskItemList;
	private Bundle bundle;
	/**
	 * Echoed back unchanged in the result intent; getInt yields 0 when the extra is absent.
	 */
	private int position;
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	/**
	 * Separately inflated copy of the layout, used as the anchor view passed to the popup and the
	 * share helper.
	 */
	private View view;
	private Intent intent;
	/**
	 * Handed to each popup created by the chat button; maps the popup's index constants to chat,
	 * share and the confirmed give-up flow.
	 */
	TaskDetailMorePopWindow.OnPopItemClickListener onPopClick = new TaskDetailMorePopWindow.OnPopItemClickListener() {
		public void onItemClick(int index) {
			// Giving up asks first; any other index does nothing.
			switch (index) {
			case TaskDetailMorePopWindow.BEGIN_CHAT:
				beginChat();
				break;

			case TaskDetailMorePopWindow.SHARE_TO_FRIENDS:
				doShare(); 
				break;
			case TaskDetailMorePopWindow.CANCLE_OR_GIVEUP_TASK:
				_giveUpTask();
				break;

			default:
				break;
			}

		}
	};
	private DHBApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbr_task_detail_act);
		this.initActionBar();

		// The database handle must exist before initData and the sync callbacks use it.
		db = DHBDbUtils.getDb(this);
		application = (DHBApplication) getApplication();
		intent = this.getIntent();
		bundle = intent.getExtras();
		// Read before setupViews and initData, which both dereference taskEntity.
		taskEntity = intent.getParcelableExtra("taskEntity");
		position = bundle.getInt("position");
		acceptTaskItemList = new LinkedList<AcceptTaskEntity>();
		// setupViews must run before initData, which toggles llAcceptUser and llAcceptUserDivider
		// found here.
		setupViews();
		initData();
		initViews();
	}
	private void initData(){
		try {
			// Rows for this task sorted by taskStatus; they are appended, so callers clear
			// acceptTaskItemList first when reloading.
			List<AcceptTaskEntity> tempList = db.findAll(Selector.from(AcceptTaskEntity.class)
					.where("taskId", "=", taskEntity.getTaskId())
					.orderBy("taskStatus"));
			if (Utils.isNotEmpty(tempList)) {
				acceptTaskItemList.addAll(tempList);
			}
			// Tests the list rather than tempList, so the section stays visible whenever the list
			// holds entries.
			if (Utils.isNotEmpty(acceptTaskItemList)) {
				llAcceptUser.setVisibility(View.VISIBLE);
				llAcceptUserDivider.setVisibility(View.VISIBLE);
			} else {
				llAcceptUser.setVisibility(View.GONE);
				llAcceptUserDivider.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private void initActionBar() {
		TextView tvbar = (TextView) this
				.findViewById(R.id.action_bar_title_taskdetail);
		tvbar.setText("任务详情");

		Button taskDetailBackBtn = (Button) this
				.findViewById(R.id.btn_taskdetail_backtomain);

		taskDetailBackBtn.setText("返回");
		taskDetailBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving by the back button returns RESULT_CANCELED with the launching intent, so
				// the caller's position extra comes back unchanged.
				BbrTaskDetailAct.this.setResult(Activity.RESULT_CANCELED, intent);
				BbrTaskDetailAct.this.finish();
				BbrTaskDetailAct.this.overridePendingTransition(
						R.animator.slide_left_in, R.animator.slide_right_out);
			}
		});
	}

	private void setupViews() {
		sUtil = new SharePreferenceUtil(this, "login");
		confirmBtn = (Button) this.findViewById(R.id.btn_confirm_task);
		confirmHintMs = (TextView) this.findViewById(R.id.confirm_task_hint_msg);
		view = this.getLayoutInflater().inflate(R.layout.bbr_task_detail_act,
				null);
		tvFromUserName = (TextView) this
				.findViewById(R.id.from_user_name_bbr_detail);
		tvTaskDetail = (TextView) this.findViewById(R.id.task_detail_bbr_detail);
		tvTaskOfferCount = (TextView) this
				.findViewById(R.id.task_offer_count_bbr_detail);
		tvTaskAddress = (TextView) this.findViewById(R.id.task_address_bbr_detail);
		tvDistance = (TextView) this.findViewById(R.id.distance_bbr_detail);
		tvTotalNumberOfTask = (TextView) this
				.findViewById(R.id.number_of_task_bbr_detail);
		tvNowAcceptUserCount = (TextView) this
				.findViewById(R.id.now_accept_user_count_bbr_detail);
		tvStartTime = (TextView) this.findViewById(R.id.task_start_time_bbr_detail);
		tvEndTime = (TextView) this.findViewById(R.id.task_end_time_bbr_detail);
		tvTruename = (TextView) this.findViewById(R.id.true_name_bbr_detail);
		tvPhoneNum = (TextView) this.findViewById(R.id.phone_num_bbr_detail);

		tvTaskDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

		ivTaskType = (ImageView) this.findViewById(R.id.task_type_img_bbr_detail);
		ivHeadPhoto = (ImageView) this.findViewById(R.id.head_photo_bbr_detail);
		btnBeginChating = (Button) this.findViewById(R.id.begin_chat);

		llEndTime = (LinearLayout) this.findViewById(R.id.task_end_time_bbr_detail_ll);
		llAcceptUserDivider = (LinearLayout) this.findViewById(R.id.accept_user_divider);
		llAcceptUser = (LinearLayout) this.findViewById(R.id.ll_accept_user);
		
		acceptUserGridView = (GridView) this.findViewById(R.id.accept_user_grid_bbr_detail);
		gvImage = (GridView) this.findViewById(R.id.image_gridview_bbr_detail);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ArrayList<ImageInfo> imageInfoList = taskEntity.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			ImageGridAdapter pAdapter = new ImageGridAdapter(this, imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// URLs are rebuilt on each tap as server_url + "/" + relative path; the tapped
					// position is the pager's start index.
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"+imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}
			});
		}
		//确认任务
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A short press only shows a warning; confirmation is bound to the long press
				// below.
				Utils.showHintMsgOnWaring(BbrTaskDetailAct.this, confirmHintMs, "讨厌，你就不能按久点么");
			}
		});
		//确认任务按钮长按
		confirmBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes the long press so the short-click warning does not also
				// fire.
				confirmTask();
				return true;
			}
		});
		
		btnBeginChating.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TaskDetailMorePopWindow pop = new TaskDetailMorePopWindow(
						BbrTaskDetailAct.this, view);
				pop.show();
				// The popup is rebuilt on every tap, and the listener is attached after show.
				pop.setmOnPopItemClickListener(onPopClick);
				// The cancel-or-give-up entry is relabelled as the give-up action.
				pop.setBtnText(TaskDetailMorePopWindow.CANCLE_OR_GIVEUP_TASK, "放弃任务");
			}
		});
	}

	/**
	 * createChat runs first so the local ChatingsInfo row for this user and task exists before the
	 * lookup. If the database or launch throws, nothing happens and the screen stays.
	 */
	private void beginChat() {
		try {
			String groupid = taskEntity.getTaskId();
			this.createChat(groupid,taskEntity.getTaskdetail(),taskEntity.getFromUserHeadPhotoUrl());
			ChatingsInfo chatingInfo = db.findFirst(Selector.from(ChatingsInfo.class).where("createUserId", "=", sUtil.getUserId()).and("groupId", "=",groupid));

			Intent intent = new Intent(this, GroupChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("homeTitle", "找人帮");//跳转到指定的页面
			bundle.putInt("newMsgCount",0);//更新未读消息条数 
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);

			this.startActivity(intent);
			// ActivityCollector.finishAll runs before this activity finishes itself, so the chat
			// screen is opened as the next screen.
			ActivityCollector.finishAll();
			this.finish();
			this.overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}

	private void doShare() {
		//一键分享
		ThirdPartyShareUtil tpShareUtil = new ThirdPartyShareUtil(this, view);
		tpShareUtil.setTitle("我在示例应用接受了一个任务");
		String description = "";
		String taskDetail = taskEntity.getTaskdetail();
		if (Utils.isNotEmpty(taskDetail)) {
			// Only a non-empty detail is used; it is shortened with trimString to 30 before
			// becoming the share description.
			description = Utils.trimString(taskDetail, 30);
		}
		// The shared page is addressed by the task id in the query string.
		String webPageUrl = "http://share.example:8087/mobile/share.ered?" + "reqCode=shareTask"
		+ "&taskId="
		+ taskEntity.getTaskId();
		
		tpShareUtil.setDescription(description);
		tpShareUtil.setWebpageUrl(webPageUrl);
		tpShareUtil.setImageUrl(getString(R.string.server_url) + "/"+taskEntity.getFromUserHeadPhotoUrl());
		tpShareUtil.show();
	}

	private void _giveUpTask(){
		final MyDialog dialog = new MyDialog(
				this, "警告", "确认放弃任务吗？");
		dialog.setSureButton("确认", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The dialog is dismissed before the request starts so its hint text is
					// visible.
					dialog.dismiss();
					giveUpTask();
				} catch (Exception e) {
				}
			}
		});
		dialog.show();
	}
	
	public void initViews() {
		String headPhotoUrl = taskEntity.getFromUserHeadPhotoUrl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(getString(R.string.server_url) + "/"
					+ headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}

		tvTaskDetail.setText(taskEntity.getTaskdetail());

		int taskType = taskEntity.getTaskType();
		// A zero resource id leaves the layout's default task-type image in place.
		int resId = Utils.getTaskTypeImageResIdDark(taskType);
		if (resId != 0) {
			ivTaskType.setImageResource(resId);
		}
		tvFromUserName.setText(taskEntity.getFromUserName());
		// 悬赏信息，根据不同的悬赏类型显示不同的字体颜色
		int offerType = taskEntity.getOfferType();
		// Offer types other than 1 and 2 leave the offer text and colour as in the layout.
		if (offerType == 1) {
			int offerCount = taskEntity.getOfferGoldCoinCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "金币");
			tvTaskOfferCount.setTextColor(this.getResources().getColor(
					R.color.gold_text_color));
		} else if (offerType == 2) {
			int offerCount = taskEntity.getOfferPointsCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "积分");
			tvTaskOfferCount.setTextColor(this.getResources().getColor(
					R.color.points_text_color));
		}

		// 位置信息
		String taskAddress = taskEntity.getTaskAdress();
		// Falls back to the county name when the task has no address.
		if (Utils.isEmpty(taskAddress)) {
			taskAddress = taskEntity.getCountyName();
		}
		tvTaskAddress.setText(taskAddress);
		tvDistance.setText(new StringBuilder(String.valueOf(taskEntity
				.getDistance())).append("km").toString());

		// 任务数量
		int totalCount = taskEntity.getTotalNumberOfTask();
		// getNumberOfTask is treated as the places still open, so taken = total minus open; total
		// 5 with 2 open shows 3.
		int nowCount =  totalCount - taskEntity.getNumberOfTask();
		tvTotalNumberOfTask.setText("需要人数：" + totalCount + "人");
		tvNowAcceptUserCount.setText("接单人数：" + nowCount + "人");
		
		//时间
		tvStartTime.setText(taskEntity.getStartTimeWeek());
		String endTime = taskEntity.getEndTimeWeek();
		if (Utils.isNotEmpty(endTime)) {
			tvEndTime.setText(endTime);
		} else {
			// The whole end-time row is hidden when the task has no end time.
			llEndTime.setVisibility(GridView.GONE);
		}
		
		// Name and phone rows are shown only for task types 1 and 15.
		if (taskType == 1||taskType == 15) {
			tvTruename.setVisibility(View.VISIBLE);
			tvPhoneNum.setVisibility(View.VISIBLE);
			tvTruename.setText("名         字："+ taskEntity.getTrueName());
			tvPhoneNum.setText("电         话："+ taskEntity.getPhoneNum());
		} else {
			tvTruename.setVisibility(View.GONE);
			tvPhoneNum.setVisibility(View.GONE);
		}
		
		// 添加图片
		final ArrayList<ImageInfo> imageInfoList = taskEntity.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ImageGridAdapter pAdapter = new ImageGridAdapter(BbrTaskDetailAct.this, imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"+imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}
			});
		} else {
			gvImage.setVisibility(GridView.GONE);
		}
		// The adapter is bound to acceptTaskItemList, already filled from the database by
		// initData.
		acceptUserAdapter = new AcceptUserAdapter(this,acceptTaskItemList);
		acceptUserGridView.setAdapter(acceptUserAdapter);
		acceptUserGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Toast.makeText(BbrTaskDetailAct.this, "点击了item", Toast.LENGTH_SHORT).show();
			}

		});
		// Only schedules the sync; the server request starts about one second later.
		this.getAcceptUserList();
	}
	
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		this.startActivity(intent);
	}
	
	
	/**
	 * Created on the UI thread, so the delayed runnable and the UI work it triggers run there;
	 * onDestroy removes the pending post.
	 */
	Handler mSyncTaskDataHandler = new Handler();
	Runnable msyncTaskDataRunnable = new Runnable() {
		@Override
		public void run() {
			_getAcceptUserList();
		}
	};
	

	public void getAcceptUserList() {
		// One-shot: each call posts the runnable once, 1000 ms later, and nothing reposts it.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable,1000);
	}
	
	
	//获取接单人员信息
	public void _getAcceptUserList() {
		String taskId = taskEntity.getTaskId();
		// 5000 ms timeout, responses cached for one second and no retries.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode",
				"syncAcceptTaskUser");
		params.addQueryStringParameter("taskId", taskId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskdatasync.ered";
		hu.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
						JSONArray ja = jo.getJSONArray("acceptTaskUserList");
						if (ja.length() != 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject acceptTaskUserJo = (JSONObject)ja.opt(i);
								AcceptTaskEntity acceptTaskEntity = JsonHelper.getAcceptTaskInfoByJson(acceptTaskUserJo);
								// Upsert keyed on acceptId: a new row is saved whole, while an
								// existing row gets only taskStatus, acceptStatus and headPhotoUrl
								// rewritten. The customer row from the same JSON object is saved
								// or updated each time.
								AcceptTaskEntity temp = db.findFirst(Selector.from(AcceptTaskEntity.class).where("acceptId","=",acceptTaskEntity.getAcceptId()));
								CustomerInfo customerInfo = JsonHelper.getCustomerInfoByJson(acceptTaskUserJo);
								if (Utils.isEmpty(temp)) {
									db.save(acceptTaskEntity);
								} else {
									db.update(acceptTaskEntity,"taskStatus","acceptStatus","headPhotoUrl");
								}
								db.saveOrUpdate(customerInfo);
							}
						}
						// Runs whenever success is true, even for an empty array: the list is
						// cleared, reloaded from the database (which also resets section
						// visibility) and the adapter notified.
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
	//放弃任务
	public void giveUpTask() {
		String taskId = taskEntity.getTaskId();
		String userId = sUtil.getUserId();
		HttpUtils hu = new HttpUtils(5000);
		// Expiry 0 stops a cached reply standing in for this state-changing request.
		hu.configCurrentHttpCacheExpiry(0L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode",
				"giveUpTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("userId", userId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";
		hu.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Utils.showHintMsgLongTime(BbrTaskDetailAct.this, confirmHintMs, "请稍候...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
						// The local accept row is matched by task and current user; if none exists
						// only the task entity is updated.
						AcceptTaskEntity temp = db.findFirst(Selector.from(AcceptTaskEntity.class).where("taskId","=",taskId).and("acceptUserId", "=", userId));
						if (Utils.isNotEmpty(temp)) {
							temp.setTaskStatus(8);
							temp.setAcceptStatus(8);
							db.update(temp, "acceptStatus","taskStatus");
						}
						BbrTaskDetailAct.this.taskEntity.setAcceptStatus(8);
						BbrTaskDetailAct.this.taskEntity.setTaskStatus(8);
						
						// The freed place is added back to the open count, capped at the total:
						// total 5 with 4 open becomes 5; with 5 open it stays 5.
						int numberOfTask = taskEntity.getNumberOfTask();
						numberOfTask+=1;
						if(numberOfTask > BbrTaskDetailAct.this.taskEntity.getTotalNumberOfTask()) {
							numberOfTask = BbrTaskDetailAct.this.taskEntity.getTotalNumberOfTask();
						}
						BbrTaskDetailAct.this.taskEntity.setNumberOfTask(numberOfTask);
						
						// Writes the three changed columns of the task row, so the task list reads
						// the new state.
						db.update(BbrTaskDetailAct.this.taskEntity, "acceptStatus","taskStatus","numberOfTask");

						//显示放弃成功
						Utils.showHintMsgOnSuccess(BbrTaskDetailAct.this, confirmHintMs, "放弃成功");

						// One id serves both the locally saved message and the one posted to the
						// chat server, so both copies share a mid.
						String messageId = UUID.randomUUID().toString();
						saveGroupMessage(taskEntity, "你   放弃了任务", messageId);
						//给其他组人发送消息
						sendMessage(taskEntity, sUtil.getNickName()+"    放弃了任务", messageId);
						// After the HTTP give-up succeeds, the socket client is also told, if it
						// is running.
						socketGiveUp(taskId, userId);

						// New result intent carrying status 8 and the list position; finish
						// follows at once.
						Intent intent = new Intent();
						intent.putExtra(ACCEPT_STATUS, 8);
						intent.putExtra("position", position);
						BbrTaskDetailAct.this.setResult(Activity.RESULT_OK, intent);
						BbrTaskDetailAct.this.finish();

						BbrTaskDetailAct.this.overridePendingTransition(
								R.animator.zoomin, R.animator.slide_right_out);
					} else {
						Utils.showHintMsgOnFailure(BbrTaskDetailAct.this, confirmHintMs, "放弃失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after either branch or an exception, including after finish has been
					// called.
					confirmHintMs.setEnabled(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showHintMsgOnFailure(BbrTaskDetailAct.this, confirmHintMs, "网络连接失败");
			}
		});
	}
	
	//确认任务
	public void confirmTask() {
		String taskId = taskEntity.getTaskId();
		String userId = sUtil.getUserId();
		
		// Only acceptStatus 5 may be confirmed; any other value shows a warning and sends nothing.
		if (taskEntity.getAcceptStatus() !=  5) {
			Utils.showHintMsgOnWaring(BbrTaskDetailAct.this, confirmHintMs, "进行中的任务才能确认...");
			return;
		}
		
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(0L);
		hu.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode",
				"confirmTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("userId", userId);
		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";
		hu.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Utils.showHintMsgLongTime(BbrTaskDetailAct.this, confirmHintMs, "请稍候...");
				// The button stays disabled for the request; the finally block and onFailure both
				// re-enable it.
				confirmBtn.setEnabled(false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
						// Same bookkeeping as giving up, but with status 6 and no change to the
						// open-place count.
						AcceptTaskEntity temp = db.findFirst(Selector.from(AcceptTaskEntity.class).where("taskId","=",taskId).and("acceptUserId", "=", userId));
						if (Utils.isNotEmpty(temp)) {
							temp.setTaskStatus(6);
							temp.setAcceptStatus(6);
							db.update(temp, "acceptStatus","taskStatus");
						}
						BbrTaskDetailAct.this.taskEntity.setAcceptStatus(6);
						BbrTaskDetailAct.this.taskEntity.setTaskStatus(6);
						
						db.update(BbrTaskDetailAct.this.taskEntity, "acceptStatus","taskStatus");

						//显示确认成功
						Utils.showHintMsgOnSuccess(BbrTaskDetailAct.this, confirmHintMs, "确认成功");
						
						String messageId = UUID.randomUUID().toString();
						// The local message text differs from the one sent to others: "you" here,
						// the user's nickname in sendMessage.
						saveGroupMessage(taskEntity, "你   完成了任务，等待打赏", messageId);
						//给其他组人发送消息
						sendMessage(taskEntity, sUtil.getNickName()+"    完成了任务，等待打赏", messageId);
						
						Intent intent = new Intent();
						intent.putExtra(ACCEPT_STATUS, 6);
						intent.putExtra("position", position);
						BbrTaskDetailAct.this.setResult(Activity.RESULT_OK, intent);
						BbrTaskDetailAct.this.finish();
						BbrTaskDetailAct.this.overridePendingTransition(
								R.animator.zoomin, R.animator.slide_right_out);
					} else {
						Utils.showHintMsgOnFailure(BbrTaskDetailAct.this, confirmHintMs, "确认失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					confirmBtn.setEnabled(true);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showHintMsgOnFailure(BbrTaskDetailAct.this, confirmHintMs, "网络连接失败");
				confirmBtn.setEnabled(true);
			}
		});
	}
	
	/** 
	 * 保存到自己的消息中心
	 * @param taskEntity
	 * @param msg
	 * @param messageId
	 * @throws DbException
	 */
	private void saveGroupMessage(TaskInfoEntity taskEntity,String msg,String messageId) throws DbException {
		// Ensures the chat row exists so the message has a conversation, then saves it as type
		// "3", position "0", status "0", owned by the current user.
		String groupid = taskEntity.getTaskId();
		this.createChat(groupid,taskEntity.getTaskdetail(),taskEntity.getFromUserHeadPhotoUrl());
		GroupMessage groupMessage = new GroupMessage(sUtil.getUserId(), "", msg, "3");
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(groupid);
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setMsgStatus("0");
		groupMessage.setOwner(sUtil.getUserId());
		db.save(groupMessage);
	}
	
	private void createChat(String groupid,String taskDetail,String imageUrl) throws DbException {
		// Creates the row only when this user has none for the group; the task id serves as both
		// chatingId and groupId, with type 2.
		ChatingsInfo temp = db.findFirst(Selector.from(ChatingsInfo.class).where("createUserId", "=", sUtil.getUserId()).and("groupId", "=",groupid));
		if (Utils.isEmpty(temp)) {
			ChatingsInfo chatingInfo = new ChatingsInfo(taskDetail, 2, sUtil.getUserId());
			chatingInfo.setImageUrl(imageUrl);
			chatingInfo.setCreateTime(Utils.getCurrentTime());
			chatingInfo.setChatingId(groupid);
			chatingInfo.setGroupId(groupid);
			db.save(chatingInfo);
		}
	}
	
	private void sendMessage(TaskInfoEntity taskEntity,String msg,String messageId) throws Exception {
		// Blank or over-255-character messages are dropped without sending; a nickname plus suffix
		// totalling 300 characters sends nothing.
		if ("".equals(msg.trim()) || msg.length() > 255) {
			return;
		}
		String groupid = taskEntity.getTaskId();
		GroupMessage groupMessage = new GroupMessage(sUtil.getUserId(), "", msg, "3");
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(groupid);
		groupMessage.setMsgposition("0");
		// Only message fields set here are serialized; status and owner, set in saveGroupMessage,
		// are not set on this copy.
		String jsonString = JSON.toJSONString(groupMessage);
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		hu.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode",
				"sendMsg");
		params.addQueryStringParameter("groupid", groupid);
		MultipartEntity mpEntity = new MultipartEntity();
		// The serialized message goes in a multipart part named "jsonString", while reqCode and
		// groupid ride in the query string.
		mpEntity.addPart("jsonString",new StringBody(jsonString));
		params.setBodyEntity(mpEntity);
		// The chat server address comes from the host and web port stored in the "login"
		// preferences.
		String chatUrl = "http://" + sUtil.getHost() + ":"
				+ sUtil.getWebPort() + "/cim/groupmmessage.ered";
		hu.send(HttpMethod.POST, chatUrl, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply is parsed but neither outcome changes local state.
				try {
					String result = responseInfo.result;
					JSONObject jo = new JSONObject(result);
					Boolean success = jo.getBoolean("success");
					if (success) {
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
	
	//用socket发送放弃任务信息
	public void socketGiveUp(String taskId,String acceptUserId) {
		 // Only sends when the application reports its client as started; otherwise the give-up
		 // goes out only over HTTP.
		 if(application.isClientStart()){
				Client client= application.getClient();
	        	ClientOutputThread out = client.getClientOutputThread(); 
	        	TranObject<SerAcceptTaskEntity> o = new TranObject<SerAcceptTaskEntity>(TranObjectType.GIVEUPTASK);
	        	SerAcceptTaskEntity serAcceptTaskEntity = new SerAcceptTaskEntity();
	        	serAcceptTaskEntity.setTaskId(taskId);
	        	serAcceptTaskEntity.setAcceptUserId(acceptUserId);
	        	o.setObject(serAcceptTaskEntity);
	        	// The transfer object is handed to the client's output thread through setMsg.
	        	out.setMsg(o);
		 }
	}
	@Override  
	protected void onDestroy() {   
		// Drops the pending sync so it cannot run against this activity after destruction.
		mSyncTaskDataHandler.removeCallbacks(msyncTaskDataRunnable);
		super.onDestroy();
	}  

	public TaskInfoEntity getTaskEntity() {
		return taskEntity;
	}

	public void setTaskEntity(TaskInfoEntity taskEntity) {
		this.taskEntity = taskEntity;
	}
}
