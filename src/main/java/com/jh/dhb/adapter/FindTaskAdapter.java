/*
 * Shows nearby tasks as list rows and lets the current user accept one. getView reuses or builds a
 * row, stores its views in the shared viewHolder field, and then initViews fills that holder from
 * the TaskInfoEntity at that position. Pressing a row's accept button goes to acceptTask. That
 * method checks the local database, asks the server to accept the task, and on success saves the
 * task, its images, a chat and the poster locally. It then posts an accept message to the group
 * chat, tells the socket client, and closes the collected activities.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.MyDialog;

import com.alibaba.fastjson.JSON;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.client.Client;
import com.jh.dhb.client.ClientOutputThread;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * List adapter whose rows are built from the entities in list. The adapter holds a reference to
 * the caller's LinkedList and does not copy it.
 */
public class FindTaskAdapter extends BaseAdapter {

	private LinkedList<TaskInfoEntity> list = null;

	private DHBApplication application;

	/**
	 * Preferences file named "login". Supplies the user id, account, nickname, phone number, and
	 * the chat host and port used below.
	 */
	private SharePreferenceUtil sUtil;

	/**
	 * Local database handle. Used to detect tasks that are already saved, and to store accepted
	 * tasks, images, chats, messages and customers.
	 */
	private DbUtils db;

	private Context mContext;

	public FindTaskAdapter(Context context, DHBApplication application,
			LinkedList<TaskInfoEntity> list) {
		this.mContext = context;
		this.list = list;
		this.application = application;
		sUtil = new SharePreferenceUtil(context, "login");
		db = DHBDbUtils.getDb(context);
	}

	/**
	 * Swaps in a new backing list and redraws every visible row. Positions held by listeners built
	 * earlier are then looked up again in the new list.
	 */
	public void updateListView(LinkedList<TaskInfoEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row position is used as the id, so ids are not stable when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// viewHolder is a field rather than a local because initViews reads it. getView must set
		// it right before calling initViews, and both run on the UI thread one row at a time.
		viewHolder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are found once. A recycled row brings back its holder through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 如果这个条目不是recycle回来的
			// 那么就从新创建一个条目
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbr_find_task_item_adapter, null);

			// 将手动创建的View存储到Holder对象里面通过setTag这个方法和View绑定
			viewHolder.tvFromUserName = (TextView) convertView
					.findViewById(R.id.from_user_name_find);

			viewHolder.tvTaskDetail = (TextView) convertView
					.findViewById(R.id.task_detail_find);
			viewHolder.tvToastMsgAcceptTask = (TextView) convertView
					.findViewById(R.id.toast_msg_accepttask);

			viewHolder.tvTaskOfferCount = (TextView) convertView
					.findViewById(R.id.task_offer_count_find);

			viewHolder.tvTaskAddress = (TextView) convertView
					.findViewById(R.id.task_address_find);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.distance_find);

			viewHolder.tvTotalNumberOfTask = (TextView) convertView
					.findViewById(R.id.number_of_task_find);
			viewHolder.tvNowAcceptUserCount = (TextView) convertView
					.findViewById(R.id.now_accept_user_count_find);
			viewHolder.tvStartTime = (TextView) convertView
					.findViewById(R.id.task_start_time_find);
			viewHolder.tvEndTime = (TextView) convertView
					.findViewById(R.id.task_end_time_find);
			viewHolder.ivTaskType = (ImageView) convertView
					.findViewById(R.id.task_type_img_find);

			viewHolder.ivHeadPhoto = (ImageView) convertView
					.findViewById(R.id.head_photo_find);

			viewHolder.gvImage = (GridView) convertView
					.findViewById(R.id.noScrollgridview_find);

			viewHolder.btnAccept = (Button) convertView
					.findViewById(R.id.btn_accept_find);

			viewHolder.llEndTime = (LinearLayout) convertView
					.findViewById(R.id.task_end_time_find_ll);

			// Binding the holder to the row is what makes the else branch work when this row is
			// reused.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows. Every view it touches must be set or hidden
		// explicitly, or a reused row keeps values from another task.
		initViews(position);

		return convertView;
	}

	/**
	 * Fills the holder that getView selected, using the entity at position. Each branch below sets
	 * or hides a view so that recycled rows show no stale data.
	 */
	public void initViews(final int position) {
		TaskInfoEntity taskEntity = list.get(position);

		// 设置头像
		String headPhotoUrl = taskEntity.getFromUserHeadPhotoUrl();
		// A relative head photo path is joined to server_url with a slash. With no path, the
		// bundled default image is used.
		if(Utils.isNotEmpty(headPhotoUrl)){
			ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + headPhotoUrl,
					viewHolder.ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(0));
		}else{
			viewHolder.ivHeadPhoto
					.setImageResource(R.drawable.head_photo);
		}
		// 任务详情
		String taskDetail = taskEntity.getTaskdetail();
		// Shortens the detail text through Utils.formatTaskDetail with the limit 40. The chat
		// title in createChat uses 15 instead.
		taskDetail = Utils.formatTaskDetail(taskDetail, 40);
		viewHolder.tvTaskDetail.setText(taskDetail);
		
		int taskType = taskEntity.getTaskType();
		//设置任务类型图片
		int resId = Utils.getTaskTypeImageResIdDark(taskType);
		// A result of 0 means no image matched taskType. The image view is then left as it was, so
		// a recycled row may still show an icon from another task.
		if(resId != 0){
			viewHolder.ivTaskType.setImageResource(resId);
		}
		
		// 用户昵称
		viewHolder.tvFromUserName.setText(taskEntity.getFromUserName());

		// 设置悬赏
		int offerType = taskEntity.getOfferType();
		// Offer type 1 shows a gold coin count in the gold color, and type 2 shows a points count
		// in the points color. Any other value leaves the text and color from the row's previous
		// use.
		if (offerType == 1) {
			int offerCount = taskEntity.getOfferGoldCoinCount();
			viewHolder.tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "金币");
			viewHolder.tvTaskOfferCount.setTextColor(mContext
					.getResources().getColor(R.color.gold_text_color));

		} else if (offerType == 2) {
			int offerCount = taskEntity.getOfferPointsCount();
			viewHolder.tvTaskOfferCount.setText("悬赏：" + String.valueOf(offerCount) + "积分");
			viewHolder.tvTaskOfferCount.setTextColor(mContext
					.getResources().getColor(R.color.points_text_color));
		}

		String taskAddress = taskEntity.getTaskAdress();
		// Falls back to the county name when the task has no street address.
		if (Utils.isEmpty(taskAddress)) {
			taskAddress = taskEntity.getCountyName();
		}

		viewHolder.tvTaskAddress.setText(taskAddress);
		viewHolder.tvDistance.setText(taskEntity.getDistance() + "km");
		int totalCount = taskEntity.getTotalNumberOfTask();
		// getNumberOfTask holds the places still open, so the taken count is total minus open. For
		// example, 5 total with 3 open shows 2/5.
		int nowCount = totalCount - taskEntity.getNumberOfTask();
		viewHolder.tvTotalNumberOfTask.setText("接单情况：" + nowCount + "/" + totalCount);
		viewHolder.tvNowAcceptUserCount.setVisibility(View.GONE);
		// 设置时间
		viewHolder.tvStartTime.setText(taskEntity.getStartTimeWeek());
		String endTime = taskEntity.getEndTimeWeek();
		// The end time row appears only when an end time is present.
		if (Utils.isNotEmpty(endTime)) {
			viewHolder.tvEndTime.setText(endTime);
			viewHolder.llEndTime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.llEndTime.setVisibility(View.GONE);
		}

		viewHolder.tvToastMsgAcceptTask.setVisibility(View.GONE);

		// Declared final because the click listener below reads it. Each bind gives the image grid
		// a new adapter and listener for this task's images.
		final ArrayList<ImageInfo> imageInfoList =  taskEntity.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			viewHolder.gvImage.setVisibility(View.VISIBLE);
			viewHolder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ImageGridAdapter pAdapter = new ImageGridAdapter(mContext, imageInfoList);
			viewHolder.gvImage.setAdapter(pAdapter);

			viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Builds full image URLs in grid order, so the clicked grid position is also
					// the starting index in the preview pager.
					ArrayList<String> urlList = new ArrayList<String>();
					for(int i = 0; i < imageInfoList.size(); i++){
						urlList.add(mContext.getString(R.string.server_url) + "/" + imageInfoList.get(i).getImageUrl());
					}

					imageBrower(position, urlList);
				}
			});
		} else {
			viewHolder.gvImage.setVisibility(View.GONE);
		}


		// A new listener per bind captures this row's position and the views of the current
		// holder. Clicks on a recycled row therefore act on the task it now shows.
		viewHolder.btnAccept
				.setOnClickListener(new acceptButtonListener(viewHolder.tvToastMsgAcceptTask, position, viewHolder.tvTotalNumberOfTask));


	}

	/**
	 * Opens the full-screen image pager with the URL list under "image_urls" and the starting page
	 * under "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		
		intent.putExtra("image_urls", urls2);
		
		intent.putExtra("image_index", position);

		mContext.startActivity(intent);
	}

	/**
	 * Click listener that keeps the hint view, the list position and the accept count view from
	 * the bind that created it, and passes them to acceptTask.
	 */
	class acceptButtonListener implements View.OnClickListener{

		private TextView tvContent;
		private int position;

		private TextView nowAcceptUserCount;

		acceptButtonListener(TextView tvContent, int position, TextView nowAcceptUserCount){
			this.tvContent = tvContent;
			this.position = position;
			this.nowAcceptUserCount = nowAcceptUserCount;
		}

		@Override
		public void onClick(View v) {
			acceptTask(position, this.tvContent, this.nowAcceptUserCount);
		}


	}

	/**
	 * Accepts the task at position. The hint and count views are updated as the request starts,
	 * succeeds or fails.
	 */
	public void acceptTask(final int position, final TextView tvContent, final TextView nowAcceptUserCount) {

		final TaskInfoEntity taskEntity = list.get(position);

		final String taskId = taskEntity.getTaskId();
		final int taskType = taskEntity.getTaskType();
		final String userId = sUtil.getUserId();
		final String account = sUtil.getAccount();
		TaskInfoEntity temp;
		try {
			// Any locally saved row with this taskId stops the request here. One hint is shown
			// when the saved accepting user is the current user and another when it is not, and
			// both paths return. A DbException is only printed, and the request continues.
			temp = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", taskId));
			if(Utils.isNotEmpty(temp)){
				String tempUserId = temp.getAcceptUserId();
				if(Utils.isNotEmpty(tempUserId) && tempUserId.equals(userId)){
					Utils.showHintMsgOnFailure(mContext, tvContent, "是队友了");
					return;
				}else{
					Utils.showHintMsgOnFailure(mContext, tvContent, "我就是你啊");
					return;
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// 5000 ms timeout with zero retries, so a single failed attempt goes straight to
		// onFailure.
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);

		// The accept time is stored on the entity before sending, so the value saved later matches
		// the one sent to the server.
		final String acceptTime = Utils.getCurrentTime();
		taskEntity.setAcceptTime(acceptTime);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "acceptTask");

		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("taskType", String.valueOf(taskType));
		params.addQueryStringParameter("account", account);
		params.addQueryStringParameter("acceptTime", acceptTime);

		String baseUrl = mContext.getResources().getString(R.string.server_url);

		String url = baseUrl + "/mobile/taskmanage.ered";

		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						Utils.showHintMsgLongTime(mContext, tvContent, "接受中...");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// Expects a JSON response with success, msg, now_acceptuser_count and
							// number_of_task. A missing key or bad JSON throws, and the catch
							// below only prints it, so the user sees no result.
							JSONObject jo = new JSONObject(result);
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							String acceptedCount = jo
									.getString("now_acceptuser_count");

							int numberOfTask = jo.getInt("number_of_task");
							
							// The server may send an empty count, which is shown as 0.
							if(acceptedCount.equals("")){
								acceptedCount = "0";
							}
							
							int totalCount = taskEntity.getTotalNumberOfTask();
							// The count line is updated from the server's figure whether or not
							// the accept succeeded.
							nowAcceptUserCount.setText("接单情况："+ acceptedCount + "/" + totalCount);

							if (success) {
								Utils.showHintMsgOnSuccess(mContext, tvContent, "谢谢您接单");

								// Marks the task as accepted by this user. Saving it makes the
								// database check at the start of acceptTask stop any later attempt
								// on the same task.
								taskEntity.setAcceptUserId(userId);
								
								taskEntity.setNumberOfTask(numberOfTask);
								taskEntity.setAcceptStatus(5);

								db.save(taskEntity);

								ArrayList<ImageInfo> imageInfoList = taskEntity.getImageInfoList();
								// Each image is saved as its own row alongside the task.
								if(Utils.isNotEmpty(imageInfoList)){
									for(int i = 0; i < imageInfoList.size(); i++){
										ImageInfo imgInfo = imageInfoList.get(i);
										db.save(imgInfo);
									}
								}

								// One UUID is used as the message id for both the local system
								// message and the message posted to the group chat.
								String messageId = UUID.randomUUID().toString();
								// createChat and sendMessage can throw. Any exception here skips
								// the customer save, the socket notice and the transition, and is
								// only printed.
								createChat(taskEntity, messageId);

								sendMessage(taskEntity, messageId);
								CustomerInfo cInfo = new CustomerInfo();
								// Stores the task's poster as a customer so the poster's name and
								// photo are available locally.
								cInfo.setCustomerId(taskEntity.getFromUserId());
								cInfo.setCustomerName(taskEntity.getFromUserName());
								cInfo.setHeadPhotoUrl(taskEntity.getFromUserHeadPhotoUrl());
								db.saveOrUpdate(cInfo);

								// Also finishes every activity held by ActivityCollector.
								socketAccept(taskId, userId);
								((FindTaskAct) mContext)
										.overridePendingTransition(
												R.animator.zoomin,
												R.animator.slide_right_out);
							} else {
								// The reply msg "applyAbpp" means the user must first apply for
								// the delivery role. A dialog offers to send that application
								// through applyAbpp.
								if (msg.equals("applyAbpp")){
									Utils.showHintMsgOnFailure(mContext, tvContent, "接受失败");
									
									final MyDialog applyDialog = new MyDialog(mContext, "提示", "加入“阿邦跑跑”才能接受快递任务\n提醒：审核将在24小时内完成");
									
									applyDialog.setSureButton("立即申请", new View.OnClickListener() { 
										@Override
										public void onClick(View arg0) {
											String phoneNum = sUtil.getPhoneNum();
											applyAbpp(userId, phoneNum, tvContent);
											applyDialog.dismiss();
										}
									});
									
									applyDialog.show();
								}else{
									// Other failures show the server's msg text as the hint.
									Utils.showHintMsgOnFailure(mContext, tvContent, msg);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showHintMsgOnFailure(mContext, tvContent, "网络连接失败！");
					}
				});

	}

	/**
	 * Saves a chat entry whose id and group id are both the task id, titled with the detail cut to
	 * 15. It also saves a "system" message from that group, owned by the current user, that
	 * records the acceptance under messageId.
	 */
	private void createChat(TaskInfoEntity taskEntity, String messageId) throws DbException {
		String taskDetail = taskEntity.getTaskdetail();

		String task_id = taskEntity.getTaskId();
		ChatingsInfo chatingInfo = new ChatingsInfo(
				Utils.formatTaskDetail(taskDetail, 15),
				3, sUtil.getUserId());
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
	 * Posts "<nickname> accepted the task" as a type "3" message to the task's group on the chat
	 * server, using the host and web port from preferences. The server's reply is parsed, but
	 * neither outcome changes any state.
	 */
	private void sendMessage(TaskInfoEntity taskEntity, String messageId) throws Exception {

		final String msg = sUtil.getNickName() + "    接受了任务";// 消息内容

		// Messages longer than 255 characters are dropped without being sent.
		if ("".equals(msg.trim()) || msg.length() > 255) {
			return;
		}

		String owner = null;// 发送者
		String type = "3";// 消息类型
		String groupid = taskEntity.getTaskId();

		owner = sUtil.getUserId();
		int msgposition = 0;

		GroupMessage groupMessage = new GroupMessage(owner, "", msg, type);
		groupMessage.setMid(messageId);// 消息id
		groupMessage.setGroupid(groupid);// 群id
		groupMessage.setMsgposition(msgposition + "");// 消息位置

		String jsonString = JSON.toJSONString(groupMessage);
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		// Cache expiry 0 keeps this POST from being answered from the HTTP cache.
		hu.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "sendMsg");
		params.addQueryStringParameter("groupid", groupid);
		MultipartEntity mpEntity = new MultipartEntity();
		// The whole GroupMessage, serialized with fastjson, goes in a multipart field named
		// jsonString. The group id is also sent in the query string.
		mpEntity.addPart("jsonString", new StringBody(jsonString));
		params.setBodyEntity(mpEntity);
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
							if (success) {

							} else {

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
	 * Sends an ACCEPTTASK object with the task id, the accepting user id and the user's nickname
	 * through the socket client's output thread. This only happens when the application reports
	 * the client as started.
	 */
	public void socketAccept(String taskId, String acceptUserId) {

		if (application.isClientStart()) {
			Client client = application.getClient();
			ClientOutputThread out = client.getClientOutputThread();
			TranObject<SerAcceptTaskEntity> o = new TranObject<SerAcceptTaskEntity>(TranObjectType.ACCEPTTASK);
			SerAcceptTaskEntity serAcceptTaskEntity = new SerAcceptTaskEntity();
			serAcceptTaskEntity.setTaskId(taskId);
			serAcceptTaskEntity.setAcceptUserId(acceptUserId);
			serAcceptTaskEntity.setAcceptUserName(sUtil.getNickName());

			o.setObject(serAcceptTaskEntity);
			out.setMsg(o);
		}

		// Runs whether or not the socket client was started, and finishes every collected activity
		// after an accept.
		ActivityCollector.finishAll();
		ActivityCollector.removeAll();
	}

	/**
	 * Cache of one row's views, stored as the row's tag so that recycled rows skip findViewById.
	 */
	static final class ViewHolder {

        TextView tvFromUserName;
        
		TextView tvTaskDetail;
		TextView tvToastMsgAcceptTask;

		TextView tvTaskOfferCount;

		TextView tvTaskAddress;
		TextView tvDistance;
		TextView tvNowAcceptUserCount;
		TextView tvTotalNumberOfTask;
		TextView tvStartTime;

		TextView tvEndTime;

		ImageView ivTaskType;
		ImageView ivHeadPhoto;

		LinearLayout llEndTime;

		GridView gvImage;

		Button btnAccept;
	}

	/**
	 * The holder for the row being bound. getView sets it and initViews reads it.
	 */
	private ViewHolder viewHolder;

	/**
	 * Asks the server to grant the delivery role to this user with the given phone number. The
	 * server's msg is shown in the row's hint view as success or failure.
	 */
	public void applyAbpp(String userId, String phoneNum, final TextView tvContent){
		HttpUtils hu = new HttpUtils(5000);
		// Allows a GET response to be reused from the cache for up to 1000 ms.
		hu.configCurrentHttpCacheExpiry(1000L);
		hu.configRequestRetryCount(0);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "applyRight");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("applyType", "applyAbpp");

		String baseUrl = mContext.getResources().getString(R.string.server_url);
		String url = baseUrl + "/mobile/wode.ered";

		hu.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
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
							// A response without success or msg throws, and the error is only
							// printed, so no hint appears.
							Boolean success = jo.getBoolean("success");
							String msg = jo.getString("msg");
							if (success) {
								Utils.showHintMsgOnSuccess(mContext, tvContent, msg);
							} else {
								Utils.showHintMsgOnFailure(mContext, tvContent, msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showHintMsgOnFailure(mContext, tvContent, "网络连接失败！");
					}
				});
	}
}
