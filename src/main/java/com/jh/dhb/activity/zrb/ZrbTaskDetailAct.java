/*
 * Shows one task received from the caller and lets the viewer chat about it, share it, cancel it
 * or reward it. The task arrives as the "taskEntity" parcel with a "position" index. The
 * accepted-user grid is first filled from the local database. One second after the views are
 * built, a server sync rewrites those rows and reloads the grid. Cancel and reward each send a GET
 * request; on success they store the new task status and a group message locally. Both then return
 * RESULT_OK with TASK_STATUS and position so the caller can update the item at that index.
 */
package com.jh.dhb.activity.zrb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.jh.dhb.entity.client.bean.SerTaskEntity;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZrbTaskDetailAct extends BaseActivity {

	// 返回结果中任务状态的键
	public static final String TASK_STATUS = "TASK_STATUS";
	/**
	 * Opened on the "login" preferences; supplies the current user id, account, nickname, and the
	 * chat host and web port.
	 */
	private SharePreferenceUtil sUtil;
	/**
	 * Local database shared by every step here: accept records, customer info, chats, group
	 * messages and the task's own status.
	 */
	private DbUtils db;
	/**
	 * Launching intent, kept so the back button can hand the same intent back as the cancel
	 * result.
	 */
	private Intent intent;
	private Bundle bundle;
	private TextView tvFromUserName;
	private TextView tvTaskDetail;
	private TextView tvTaskOfferCount;
	private TextView tvTaskAddress;
	private TextView tvPublishTime;
	private TextView tvTotalNumberOfTask;
	private TextView tvNowAcceptUserCount;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private ImageView ivTaskType;
	private ImageView ivHeadPhoto;
	private Button rewardBtn;

	private Button btnBeginChating;
	private TextView rewardHintMsg;

	/**
	 * Parcel from the "taskEntity" extra. Every view and request reads it, and cancel and reward
	 * change its status before saving it.
	 */
	private TaskInfoEntity taskEntity;
	/**
	 * Caller's list index from the extras (0 when absent), echoed back in the result intent.
	 */
	private int position;
	private GridView gvImage;
	private GridView acceptUserGridView;
	private LinearLayout llEndTime;
	private LinearLayout llAcceptUserDivider;
	private LinearLayout llAcceptUser;
	
	/**
	 * The single list instance bound to acceptUserAdapter. initData and the sync refill it in
	 * place, so it must never be replaced, or the adapter would keep showing the old list.
	 */
	private LinkedList<AcceptTaskEntity> acceptTaskItemList;
	private AcceptUserAdapter acceptUserAdapter;
	/**
	 * Inflated from a separate layout and not set as content; only passed as the view argument to
	 * the popup and share helpers.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zrb_task_detail_act);

		initActionBar();
		sUtil = new SharePreferenceUtil(this, "login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		taskEntity = intent.getParcelableExtra("taskEntity");
		// getExtras() must be non-null here, since the bundle is dereferenced directly.
		position = bundle.getInt("position");
		acceptTaskItemList = new LinkedList<AcceptTaskEntity>();
		// setupViews must run before initData, because initData toggles llAcceptUser and its
		// divider. initData must fill the list before initViews wraps it in the adapter.
		setupViews();
		
		initData();
		initViews();
	}

	/**
	 * 从数据库中获取接单信息
	 */
	private void initData() {
		try {
			// Rows for this task, ordered by taskStatus, are appended to the list. Callers that
			// reload must clear the list first, or rows would be duplicated. On DbException the
			// list and the section visibility are left as they were.
			List<AcceptTaskEntity> tempList = db
					.findAll(Selector
							.from(AcceptTaskEntity.class)
							.where("taskId", "=",
									taskEntity.getTaskId())
							.orderBy("taskStatus"));
			if (Utils.isNotEmpty(tempList)) {
				acceptTaskItemList.addAll(tempList);
			}
			// Visibility follows the whole list, so an empty result hides the accepted-user
			// section and its divider.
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
		TextView actionBarTilte = (TextView) findViewById(R.id.action_bar_title_taskdetail);
		actionBarTilte.setText("任务详情");
		Button btnBackToMain = (Button) findViewById(R.id.btn_taskdetail_backtomain);
		btnBackToMain.setText("返回");
		btnBackToMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns RESULT_CANCELED with the launching intent as data, so the caller gets
				// its own extras back unchanged.
				ZrbTaskDetailAct.this.setResult(Activity.RESULT_CANCELED,
						intent);
				ZrbTaskDetailAct.this.finish();
				overridePendingTransition(R.animator.zoomin, R.animator.slide_right_out);
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void setupViews() {
		rewardBtn = (Button) findViewById(R.id.btn_reward_task);
		rewardHintMsg = (TextView) findViewById(R.id.reward_task_hint_msg);
		// Inflating with a null root gives a detached view hierarchy.
		view = getLayoutInflater().inflate(R.layout.bbr_task_detail_act, null);
		tvFromUserName = (TextView) findViewById(R.id.from_user_name_zrb_detail);
		tvTaskDetail = (TextView) findViewById(R.id.task_detail_zrb_detail);
		tvTaskOfferCount = (TextView) findViewById(R.id.task_offer_count_zrb_detail);
		tvTaskAddress = (TextView) findViewById(R.id.task_address_zrb_detail);
		tvPublishTime = (TextView) findViewById(R.id.publish_time_zrb_detail);
		tvTotalNumberOfTask = (TextView) findViewById(R.id.number_of_task_zrb_detail);
		tvNowAcceptUserCount = (TextView) findViewById(R.id.now_accept_user_count_zrb_detail);
		tvStartTime = (TextView) findViewById(R.id.task_start_time_zrb_detail);
		tvEndTime = (TextView) findViewById(R.id.task_end_time_zrb_detail);

		btnBeginChating = (Button) findViewById(R.id.begin_chat);

		// Lets a long task description scroll inside its own TextView.
		tvTaskDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

		ivTaskType = (ImageView) findViewById(R.id.task_type_img_zrb_detail);
		ivHeadPhoto = (ImageView) findViewById(R.id.head_photo_zrb_detail);
		llEndTime = (LinearLayout) findViewById(R.id.task_end_time_zrb_detail_ll);
		llAcceptUserDivider = (LinearLayout) findViewById(R.id.accept_user_divider);
		llAcceptUser = (LinearLayout) findViewById(R.id.ll_accept_user);

		acceptUserGridView = (GridView) findViewById(R.id.accept_user_grid_zrb_detail);
		gvImage = (GridView) findViewById(R.id.image_gridview_zrb_detail);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));

		final ArrayList<ImageInfo> imageInfoList = taskEntity
				.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			ImageGridAdapter pAdapter = new ImageGridAdapter(this,
					imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// URLs are rebuilt on each tap as server_url + "/" + the image's relative
					// path; for example "a.jpg" becomes "<server_url>/a.jpg". The tapped index
					// picks the first page shown.
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"
								+ imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}
			});

		}
		// A short tap only shows a hint; the reward request needs a long press.
		rewardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.showHintMsgOnWaring(ZrbTaskDetailAct.this,
						rewardHintMsg, "讨厌，你就不能按久点么");
			}

		});

		rewardBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				rewardTask();
				// Returning true consumes the long press, so no click hint follows it.
				return true;
			}
		});

		btnBeginChating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new popup is built on each tap. Its item listener is attached after show(),
				// which is harmless because items can only be picked once the popup is visible.
				TaskDetailMorePopWindow pop = new TaskDetailMorePopWindow(
						ZrbTaskDetailAct.this, view);
				pop.show();
				pop.setmOnPopItemClickListener(onPopClick);
				// The cancel-or-give-up item of the shared popup is relabelled for this screen.
				pop.setBtnText(TaskDetailMorePopWindow.CANCLE_OR_GIVEUP_TASK, "取消任务");
			}
		});
	}

	/**
	 * Maps the popup items to chat, share and cancel.
	 */
	TaskDetailMorePopWindow.OnPopItemClickListener onPopClick = new TaskDetailMorePopWindow.OnPopItemClickListener() {

		@Override
		public void onItemClick(int index) {
			// Any other index is ignored.
			switch (index) {
			case TaskDetailMorePopWindow.BEGIN_CHAT: // 聊一下
				beginChat();
				break;
			case TaskDetailMorePopWindow.SHARE_TO_FRIENDS: // 分享给好友
				doShare();
				break;
			case TaskDetailMorePopWindow.CANCLE_OR_GIVEUP_TASK: // 取消任务
				_cancelTask();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * createChat runs first so that the ChatingsInfo lookup below, which uses the same user and
	 * group keys, finds a row even on first use. Any exception, whether from the database or from
	 * starting the chat, leaves this screen open and shows nothing.
	 */
	private void beginChat() {
		try {
			String groupid = taskEntity.getTaskId();
			createChat(groupid, taskEntity.getTaskdetail(),
					taskEntity.getFromUserHeadPhotoUrl());

			ChatingsInfo chatingInfo = (ChatingsInfo) db
					.findFirst(Selector
							.from(ChatingsInfo.class)
							.where("createUserId", "=", sUtil.getUserId())
							.and("groupId", "=", groupid));

			Intent intent = new Intent(ZrbTaskDetailAct.this,
					GroupChatAct.class);
			Bundle bundle = new Bundle();

			bundle.putString("homeTitle", "找人帮");
			bundle.putInt("newMsgCount", 0);
			bundle.putParcelable("chatingInfo", chatingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			// Closes the activities tracked by ActivityCollector, then this one, so the chat
			// screen starts from a cleared stack of tracked screens.
			ActivityCollector.finishAll();
			ZrbTaskDetailAct.this.finish();
			overridePendingTransition(R.animator.slide_right_in,
					R.animator.slide_left_out);
		} catch (Exception e) {
		}
	}

	/**
	 * 第三方分享
	 */
	@SuppressWarnings("deprecation")
	private void doShare() {
		// The share text is the task detail passed through Utils.trimString with a limit of 30, or
		// empty when there is no detail. The image is the publisher's head photo on the server.
		ThirdPartyShareUtil tpShareUtil = new ThirdPartyShareUtil(this, view);
		tpShareUtil.setTitle("我在大伙邦发布了一个任务");
		String description = "";
		String taskDetail = taskEntity.getTaskdetail();
		if (Utils.isNotEmpty(taskDetail)) {
			description = Utils.trimString(taskDetail, 30);
		}
		String webPageUrl = "http://share.example:8087/mobile/share.ered?reqCode=shareTask&taskId="
				+ taskEntity.getTaskId();
		tpShareUtil.setDescription(description);
		tpShareUtil.setWebpageUrl(webPageUrl);
		tpShareUtil.setImageUrl(getString(R.string.server_url) + "/"
				+ taskEntity.getFromUserHeadPhotoUrl());
		tpShareUtil.show();
	}

	/**
	 * 取消任务
	 */
	private void _cancelTask() {
		// cancelTask runs only from the confirm button, and the dialog is dismissed before the
		// request is sent.
		final MyDialog dialog = new MyDialog(this, "警告", "确认取消任务吗？");
		dialog.setSureButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					dialog.dismiss();
					cancelTask();
				} catch (Exception e) {
				}
			}
		});
		dialog.show();
	}

	public void initViews() {
		// Falls back to the bundled head_photo drawable when the publisher has no photo path.
		String headPhotoUrl = taskEntity.getFromUserHeadPhotoUrl();
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(
					getString(R.string.server_url) + "/" + headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		tvTaskDetail.setText(taskEntity.getTaskdetail());
		int taskType = taskEntity.getTaskType();
		int resId = Utils.getTaskTypeImageResIdDark(taskType);
		// A result of 0 from getTaskTypeImageResIdDark means no icon, and the layout's default
		// image is kept.
		if (resId != 0) {
			ivTaskType.setImageResource(resId);
		}
		tvFromUserName.setText(taskEntity.getFromUserName());

		int offerType = taskEntity.getOfferType();
		// Offer type 1 shows gold coins and 2 shows points, each in its own color. Any other value
		// leaves the offer text and color as the layout set them.
		if (offerType == 1) {
			// 悬赏金币
			int offerCount = taskEntity.getOfferGoldCoinCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "金币");
			tvTaskOfferCount.setTextColor(getResources().getColor(
					R.color.gold_text_color));
		} else if (offerType == 2) {
			// 悬赏积分
			int offerCount = taskEntity.getOfferPointsCount();
			tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "积分");
			tvTaskOfferCount.setTextColor(getResources().getColor(
					R.color.points_text_color));
		}

		String taskAddress = taskEntity.getTaskAdress();
		// An empty address falls back to the county name.
		if (Utils.isEmpty(taskAddress)) {
			taskAddress = taskEntity.getCountyName();
		}

		tvTaskAddress.setText(taskAddress);

		String createtime = taskEntity.getCreateTime();
		// createTime must match "yyyy-MM-dd HH:mm:ss". On a ParseException the publish time stays
		// unset and the error is only logged.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			tvPublishTime.setText(Utils.showTime(df.parse(createtime), null));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		int totalCount = taskEntity.getTotalNumberOfTask();
		// The accepted count is the total minus numberOfTask; for example, a total of 5 with
		// numberOfTask 2 shows 3.
		int nowCount = totalCount - taskEntity.getNumberOfTask();

		tvTotalNumberOfTask.setText(new StringBuilder().append("需要人数：")
				.append(totalCount).append("人").toString());

		tvNowAcceptUserCount.setText(new StringBuilder().append("接单人数：")
				.append(nowCount).append("人").toString());
		tvStartTime.setText(Utils.getWeekDate(taskEntity.getStartTime(),
				"yyyy年MM月dd日 HH:mm"));

		String endTime = taskEntity.getEndTime();
		// The end time is optional, and its whole row is hidden when it is empty.
		if (Utils.isNotEmpty(endTime)) {
			tvEndTime.setText(Utils.getWeekDate(endTime,
					"yyyy年MM月dd日 HH:mm"));
		} else {
			llEndTime.setVisibility(View.GONE);
		}

		final ArrayList<ImageInfo> imageInfoList = taskEntity
				.getImageInfoList();
		// Replaces the adapter and listener set in setupViews with equivalent ones, and hides the
		// grid when there are no images.
		if (Utils.isNotEmpty(imageInfoList)) {
			gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ImageGridAdapter pAdapter = new ImageGridAdapter(this,
					imageInfoList);
			gvImage.setAdapter(pAdapter);
			gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < imageInfoList.size(); i++) {
						urlList.add(getString(R.string.server_url) + "/"
								+ imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}
			});

		} else {
			gvImage.setVisibility(View.GONE);
		}

		// 显示接单用户的头像
		acceptUserAdapter = new AcceptUserAdapter(this, acceptTaskItemList);
		acceptUserGridView.setAdapter(acceptUserAdapter);
		acceptUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Scheduled last, because the sync callback calls notifyDataSetChanged on the adapter
		// created just above.
		getAcceptUserList();
	}
	
	/**
	 * Created during activity construction, so the delayed sync runs on the main thread and may
	 * touch views.
	 */
	Handler mSyncTaskDataHandler = new Handler();
	Runnable msyncTaskDataRunnable = new Runnable() {  
        @Override
        public void run() {
        	_getAcceptUserList();
        }
    };
    
	public void getAcceptUserList(){
		// Posts one sync run after 1000 ms. Each call posts another run, and onDestroy removes any
		// run that is still pending.
		mSyncTaskDataHandler.postDelayed(msyncTaskDataRunnable, 1000);
	}

	/**
	 * 同步服务器上该任务的接单用户
	 */
	public void _getAcceptUserList() {
		final String taskId = taskEntity.getTaskId();
		// 5000 ms timeout with no retries. Identical GETs within 1000 ms may be answered from the
		// HTTP cache.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000L);
		hu.configRequestRetryCount(0);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "syncAcceptTaskUser");
		params.addQueryStringParameter("taskId", taskId);

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskdatasync.ered";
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
					Boolean success = jo
							.getBoolean("success");
					// When success is false, nothing in the database or the list changes.
					if (success) {
						JSONArray ja = jo
								.getJSONArray("acceptTaskUserList");
						// For each entry, the accept record is looked up by acceptId. A new record
						// is saved whole; an existing one gets only taskStatus, acceptStatus and
						// headPhotoUrl updated. The user's customer info is saved or updated
						// either way.
						if (ja.length() != 0) {
							int length = ja.length();
							for (int i = 0; i < length; i++) {
								JSONObject acceptTaskUserJo = (JSONObject) ja
										.opt(i);
								AcceptTaskEntity acceptTaskEntity = JsonHelper
										.getAcceptTaskInfoByJson(acceptTaskUserJo);
								AcceptTaskEntity temp = (AcceptTaskEntity) db
										.findFirst(Selector
												.from(AcceptTaskEntity.class)
												.where("acceptId",
														"=",
														acceptTaskEntity
														.getAcceptId()));

								CustomerInfo customerInfo = JsonHelper
										.getCustomerInfoByJson(acceptTaskUserJo);
								if (Utils.isEmpty(temp)) {
									db.save(acceptTaskEntity);
								} else {
									db.update(acceptTaskEntity,
											"taskStatus",
											"acceptStatus",
											"headPhotoUrl");
								}
								db.saveOrUpdate(customerInfo);
							}
						}

						// Runs even for an empty array. The list is reloaded from the database, so
						// it shows every stored row for this task rather than only the rows in the
						// response.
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

	/**
	 * Opens the pager with the full URL list and the index to show first.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 取消任务
	 */
	public void cancelTask() {
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		// A cache expiry of 0 keeps the cancel request from being answered by a cached response.
		hu.configCurrentHttpCacheExpiry(0L);
		final String taskId = taskEntity.getTaskId();
		String account = sUtil.getAccount();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "cancelTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("account", account);

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Utils.showHintMsgLongTime(ZrbTaskDetailAct.this,
						rewardHintMsg, "正在取消...");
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
					Boolean success = jo
							.getBoolean("success");
					// A missing "success" or "msg" key throws JSONException, which is only logged,
					// so the user sees no result hint.
					String msg = jo.getString("msg");
					if (success) {

						try {
							Utils.showHintMsgOnSuccess(
									ZrbTaskDetailAct.this, rewardHintMsg,
									msg);
							// Status 7 is written locally, with only the taskStatus column
							// updated. A "you cancelled the task" group message is stored locally;
							// unlike the reward path, it is not posted to the chat server or sent
							// on the socket.
							taskEntity
							.setTaskStatus(7);
							db.update(taskEntity, "taskStatus");
							String messageId = UUID.randomUUID().toString();
							saveGroupMessage(taskEntity, "你    取消了任务",
									messageId);

							// A fresh result intent carries status 7 and the caller's position, so
							// the caller can update that row without reloading.
							Intent intent = new Intent();
							intent.putExtra(TASK_STATUS,
									7);
							intent.putExtra("position", position);
							ZrbTaskDetailAct.this.setResult(
									Activity.RESULT_OK, intent);
							ZrbTaskDetailAct.this.finish();
							overridePendingTransition(R.animator.zoomin, R.animator.slide_right_out);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Utils.showHintMsgOnFailure(ZrbTaskDetailAct.this, rewardHintMsg,
								msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showHintMsgOnFailure(ZrbTaskDetailAct.this, rewardHintMsg,
						"网络连接失败！");
			}
		});
	}

	/**
	 * 打赏任务
	 */
	public void rewardTask() {
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		// No retries, and a 1000 ms cache expiry for this GET.
		hu.configCurrentHttpCacheExpiry(1000L);

		String taskId = taskEntity.getTaskId();
		String userId = sUtil.getUserId();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "rewardTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("userId", userId);

		String baseUrl = getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/taskmanage.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Utils.showHintMsgLongTime(ZrbTaskDetailAct.this,
						rewardHintMsg, "正在打赏...");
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
					Boolean success = jo
							.getBoolean("success");
					String msg = jo.getString("msg");

					if (success) {

						try {
							Utils.showHintMsgOnSuccess(
									ZrbTaskDetailAct.this, rewardHintMsg,
									msg);
							// Status 3 is saved locally. One UUID is used both for the stored
							// group message and for the message posted to the chat server, so both
							// copies share an id. The socket is then notified.
							taskEntity
							.setTaskStatus(3);
							db.update(taskEntity, "taskStatus");
							String messageId = UUID.randomUUID().toString();
							saveGroupMessage(taskEntity, "你    打赏了任务",
									messageId);
							sendMessage(taskEntity, messageId);
							socketReward(taskEntity.getTaskId(), sUtil.getUserId());

							Intent intent = new Intent();
							intent.putExtra(TASK_STATUS,
									3);
							intent.putExtra("position", position);
							ZrbTaskDetailAct.this.setResult(
									Activity.RESULT_OK, intent);
							ZrbTaskDetailAct.this.finish();
							overridePendingTransition(R.animator.zoomin, R.animator.slide_right_out);

						} catch (Exception e) {
						}

					} else {
						Utils.showHintMsgOnFailure(ZrbTaskDetailAct.this, rewardHintMsg,
								msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showHintMsgOnFailure(ZrbTaskDetailAct.this, rewardHintMsg,
						"网络连接失败！");
			}
		});
	}

	/**
	 * socket发送消息
	 * 
	 * @param taskId
	 * @param fromUserId
	 */
	public void socketReward(String taskId, String fromUserId) {
		// A REWARDTASK object with the task id and the sender's id is handed to the client's
		// output thread. Nothing is sent when the client is not started.
		DHBApplication application = (DHBApplication) getApplication();
		if (application.isClientStart()) {
			Client client = application.getClient();
			ClientOutputThread out = client.getClientOutputThread();
			TranObject<SerTaskEntity> o = new TranObject<SerTaskEntity>(
					TranObjectType.REWARDTASK);
			SerTaskEntity serTaskEntity = new SerTaskEntity();
			serTaskEntity.setTaskId(taskId);
			serTaskEntity.setFromUserId(fromUserId);
			o.setObject(serTaskEntity);
			out.setMsg(o);
		}
	}

	/**
	 * 保存群组内的聊天记录（自己发）
	 * 
	 * @param taskEntity
	 * @param msg
	 * @param messageId
	 * @throws DbException
	 */
	private void saveGroupMessage(TaskInfoEntity taskEntity, String msg,
			String messageId) throws DbException {
		// Ensures the group's chat row exists, then stores the message as sent by the current
		// user. The message has type "3", position "0", status "0" and the current user as owner.
		String groupid = taskEntity.getTaskId();
		createChat(groupid, taskEntity.getTaskdetail(),
				taskEntity.getFromUserHeadPhotoUrl());
		GroupMessage groupMessage = new GroupMessage(sUtil.getUserId(), "",
				msg, "3");
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(groupid);
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setMsgStatus("0");
		groupMessage.setOwner(sUtil.getUserId());
		db.save(groupMessage);
	}

	/**
	 * 群组创建自己的聊天对象
	 * 
	 * @param groupid
	 * @throws DbException
	 */
	private void createChat(String groupid, String taskDetail, String imageUrl)
			throws DbException {
		// Keeps at most one ChatingsInfo per user and group. A new row has type 3, a title made
		// from the task detail formatted with 15, the given image and the current time. Its
		// chatingId and groupId are both the task id.
		ChatingsInfo temp = db.findFirst(Selector
				.from(ChatingsInfo.class)
				.where("createUserId", "=", sUtil.getUserId())
				.and("groupId", "=", groupid));
		if (Utils.isEmpty(temp)) {
			int chatingType = 3;
			ChatingsInfo chatingInfo = new ChatingsInfo(Utils.formatTaskDetail(
					taskDetail, 15), chatingType, sUtil.getUserId());
			chatingInfo.setImageUrl(imageUrl);
			chatingInfo.setCreateTime(Utils.getCurrentTime());
			chatingInfo.setChatingId(groupid);
			chatingInfo.setGroupId(groupid);
			db.save(chatingInfo);
		}
	}

	@SuppressWarnings("deprecation")
	private void sendMessage(TaskInfoEntity taskEntity, String messageId)
			throws Exception {
		// The fixed suffix is non-blank, so the blank check always passes and only the length
		// limit can skip sending. The suffix is 9 characters, so a nickname of 246 characters
		// gives 255 and is sent, while 247 gives 256 and nothing is posted.
		String msg = sUtil.getNickName() + "    打赏了任务";
		if (!"".equals(msg.trim()) && msg.length() <= 255) {
			String groupid = taskEntity.getTaskId();
			GroupMessage groupMessage = new GroupMessage(sUtil.getUserId(), "",
					msg, "3");
			groupMessage.setMid(messageId);

			groupMessage.setGroupid(groupid);
			groupMessage.setMsgposition("0");
			String jsonString = JSON.toJSONString(groupMessage);
			// 发送消息
			HttpUtils hu = new HttpUtils(5000);
			hu.configRequestRetryCount(0);
			hu.configCurrentHttpCacheExpiry(0L);

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode", "sendMsg");
			params.addQueryStringParameter("groupid", groupid);

			MultipartEntity mpEntity = new MultipartEntity();
			// The message is serialized with fastjson into a multipart part named "jsonString";
			// groupid also goes in the query string.
			mpEntity.addPart("jsonString", new StringBody(jsonString));

			params.setBodyEntity(mpEntity);
			// The chat server address comes from the saved host and web port, not from server_url.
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
						// The reply is parsed but its value is not used, and failures are ignored.
						jo.getBoolean("success");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a still-pending sync run so it cannot fire after this activity is destroyed.
		mSyncTaskDataHandler.removeCallbacks(msyncTaskDataRunnable);
		super.onDestroy();
	}

	public TaskInfoEntity getTaskEntity() {
		return taskEntity;
	}

	/**
	 * Only replaces the entity used by later actions; views already filled by initViews are not
	 * refreshed.
	 */
	public void setTaskEntity(TaskInfoEntity taskEntity) {
		this.taskEntity = taskEntity;
	}


}
