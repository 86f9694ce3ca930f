/*
 * Builds the info window shown for a task on the map and runs the accept flow behind its button. A
 * caller sets the task with setTaskEntity; getTaskView then inflates and fills the layout and
 * keeps two of its text views in fields that acceptTask updates later. acceptTask first checks the
 * local database for the task and then sends an HTTP accept request. On success it stores the
 * task, its images, a chat record, a system message and the poster as a customer, posts a group
 * message over HTTP and notifies the socket client. When the server answers with msg applyAbpp, a
 * dialog offers to send an apply request through applyAbpp.
 */
package com.jh.dhb.baidumap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.org.dhb.frame.widget.MyDialog;

import com.alibaba.fastjson.JSON;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.client.Client;
import com.jh.dhb.client.ClientOutputThread;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;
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
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class TaskInfoView {
	 /**
	  * Used for inflating, resources and hint messages; acceptTask casts it to MainActivity on
	  * success, so it must be that activity.
	  */
	 private Context mContext;
	 /**
	  * Set by getTaskView and read by acceptTask, so getTaskView must run before the accept button
	  * or acceptTask is used.
	  */
	 private TextView tvNowAcceptUserCount;
	 /**
	  * Must be set through setTaskEntity before getTaskView or acceptTask runs; both dereference
	  * it without a null check.
	  */
	 private TaskInfoEntity taskEntity;
	 private  DbUtils db;
	 /**
	  * Preferences file "login" supplies the user id, account, nickname, phone number and the chat
	  * host and port.
	  */
	 private SharePreferenceUtil sUtil;
	 private TextView tvToastMsgAcceptTask;
	public TaskInfoView(Context context){
		this.mContext=context;
		this.db=DHBDbUtils.getDb(mContext);
		this.sUtil=new SharePreferenceUtil(context, "login");
	}
	/**
	 * Returns a new view on each call, filled from the current taskEntity; the two text-view
	 * fields are repointed to the newest view.
	 */
	public View getTaskView(){
	    	View taskInfoView=LayoutInflater.from(mContext).inflate(R.layout.taskinfo_window, null);
	    	final ImageView ivHeadPhoto=(ImageView) taskInfoView.findViewById(R.id.head_photo_map);
	    	final ImageView ivTaskType=(ImageView) taskInfoView.findViewById(R.id.task_type_img_map);
	    	final TextView tvFromUserName = (TextView) taskInfoView.findViewById(R.id.from_user_name_map);
	    	final TextView tvTaskOfferCount=(TextView) taskInfoView.findViewById(R.id.task_offer_count_map);
	    	final TextView tvTaskDetail=(TextView) taskInfoView.findViewById(R.id.task_detail_map);
	    	final TextView tvStartTime=(TextView) taskInfoView.findViewById(R.id.task_start_time_map);
	    	final TextView tvTotalNumberOfTask=(TextView) taskInfoView.findViewById(R.id.number_of_task_map);
	    	tvNowAcceptUserCount=(TextView) taskInfoView.findViewById(R.id.now_accept_user_count_map);
	    	tvToastMsgAcceptTask=(TextView) taskInfoView.findViewById(R.id.toast_msg_accepttask_map);
	    	// An empty photo path falls back to the bundled head_photo drawable; otherwise the
	    	// path is appended to server_url with a slash.
	    	String headPhotoUrl=taskEntity.getFromUserHeadPhotoUrl();
			if(Utils.isNotEmpty(headPhotoUrl)){
				ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/"+headPhotoUrl, ivHeadPhoto);
			}else{
				ivHeadPhoto.setImageResource(R.drawable.head_photo);
			}
			String taskDetail=taskEntity.getTaskdetail().trim();
			// Only text longer than 20 characters is cut, to its first 19 plus "...": a
			// 25-character detail shows 19 characters and the dots, while a 20-character detail
			// shows in full.
			if(taskDetail.length()>20){
				taskDetail=taskDetail.substring(0,19)+"...";
			}
			tvTaskDetail.setText(taskDetail);
			int taskType=taskEntity.getTaskType();
			int resId=Utils.getTaskTypeImageResIdDark(taskType);
			// A zero resource id leaves the layout's default task-type image in place.
			if(resId!=0){
				ivTaskType.setImageResource(resId);
			}
			tvFromUserName.setText(taskEntity.getFromUserName());
			// Only offer types 1 and 2 set the reward text and colour; any other value leaves the
			// layout's default text.
			int offerType=taskEntity.getOfferType();
			if(offerType==1){//金币
				int offerCount=taskEntity.getOfferGoldCoinCount();
				tvTaskOfferCount.setText("悬赏:"+String.valueOf(offerCount)+"金币");
				tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.gold_text_color));
			}else if(offerType==2){//积分
				int offerCount=taskEntity.getOfferPointsCount();
				tvTaskOfferCount.setText("悬赏:"+String.valueOf(offerCount)+"积分");
				tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.points_text_color));
			}
			int totalCount=taskEntity.getTotalNumberOfTask();
			// The accepted count is the total minus getNumberOfTask, so that field is treated as
			// the slots still open: total 5 with 3 open shows 2 accepted.
			int nowCount=totalCount-taskEntity.getNumberOfTask();
			tvTotalNumberOfTask.setText("需要人数："+totalCount+"人");
			tvNowAcceptUserCount.setText("接单人数："+nowCount+"人");
			tvStartTime.setText(taskEntity.getStartTimeWeek());
			// The hint line stays hidden until acceptTask shows a message in it.
			tvToastMsgAcceptTask.setVisibility(View.GONE);
			Button acceptButton=(Button) taskInfoView.findViewById(R.id.btn_accept_map);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					acceptTask();
				}
			});
	    	return taskInfoView;
	    }
	    public TaskInfoEntity getTaskEntity() {
			return taskEntity;
		}
		public void setTaskEntity(TaskInfoEntity taskEntity) {
			this.taskEntity = taskEntity;
		}
		public  void acceptTask(){
			// Copied into final locals so the callbacks keep using the task and views that were
			// accepted, even if setTaskEntity or getTaskView is called again before the response
			// arrives.
			final TaskInfoEntity taskEntity=this.taskEntity;
			final TextView tvNowAcceptUserCount=this.tvNowAcceptUserCount;
			final TextView tvToastMsgAcceptTask=this.tvToastMsgAcceptTask;
			final String task_id=taskEntity.getTaskId();
			final int taskType=taskEntity.getTaskType();
			final String userId=sUtil.getUserId();
			// The account, not the user id, identifies the user in the accept request.
			String account=sUtil.getAccount();
			/*数据库中是否已经存在此任务*/
			try {
				// A task already stored locally has been accepted before, so a hint is shown and
				// no request is sent; the two hints differ by whether the stored accepter is the
				// current user.
				TaskInfoEntity temp=db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", task_id));
				if(Utils.isNotEmpty(temp)){
					String tempUserId=temp.getAcceptUserId();
					if(Utils.isNotEmpty(tempUserId)&&tempUserId.equals(userId)){
						Utils.showHintMsgOnFailure(mContext, tvToastMsgAcceptTask, "是队友了");
					}else{
						Utils.showHintMsgOnFailure(mContext, tvToastMsgAcceptTask, "我就是你啊");
					}
					return;
				}
			} catch (DbException e1) {
				// A database error only gets logged, and the flow goes on to send the request as
				// if the task were not stored.
				e1.printStackTrace();
			}
			// 5000 ms timeout and no retries, so a slow or failed request reaches onFailure after
			// one attempt.
			HttpUtils hu=new HttpUtils(5000);
			hu.configRequestRetryCount(0);
			final String acceptTime=Utils.getCurrentTime();
			// The same timestamp goes into the request and into the entity that is saved on
			// success.
			taskEntity.setAcceptTime(acceptTime);
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("reqCode", "acceptTask");
			params.addQueryStringParameter("taskId", task_id);
			params.addQueryStringParameter("account", account);
			params.addQueryStringParameter("acceptTime", acceptTime);
			params.addQueryStringParameter("taskType", String.valueOf(taskType));
			String baseUrl =mContext.getResources().getString(R.string.server_url);
			String url=baseUrl+"/mobile/taskmanage.ered";
			hu.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					Utils.showHintMsgLongTime(mContext, tvToastMsgAcceptTask, "接受中...");
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result=responseInfo.result;
						// A missing or mistyped key throws here, and the catch below only logs it,
						// so no hint replaces the pending message.
						JSONObject jo=new JSONObject(result);
						Boolean success=jo.getBoolean("success");
						String msg=jo.getString("msg");
						String nowAcceptUserCount=jo.getString("now_acceptuser_count");
						int numberOfTask=jo.getInt("number_of_task");
						// An empty count from the server is shown as 0.
						if(nowAcceptUserCount.equals("")){
							nowAcceptUserCount="0";
						}
						// The count is refreshed whether or not the accept succeeded.
						tvNowAcceptUserCount.setText("接单人数："+nowAcceptUserCount+"人");
						if(success){
							Utils.showHintMsgOnSuccess(mContext, tvToastMsgAcceptTask, "谢谢您接单");
							taskEntity.setAcceptUserId(userId);
							taskEntity.setNumberOfTask(numberOfTask);
							// Status 5 marks the saved task as accepted by this user; the stored
							// row is what the duplicate check in acceptTask finds next time.
							taskEntity.setAcceptStatus(5);
							db.save(taskEntity);
							ArrayList<ImageInfo> imageInfoList=taskEntity.getImageInfoList();
							if(Utils.isNotEmpty(imageInfoList)){
								for(int i=0;i<imageInfoList.size();i++){
									ImageInfo imgInfo=imageInfoList.get(i);
									db.save(imgInfo);
								}
							}
							// One id is shared by the local system message and the message posted
							// to the group, so both refer to the same message.
							String messageId=UUID.randomUUID().toString();
							// Any exception from these saves or sends skips every later step here,
							// including the badge update and the socket notice.
							createChat(taskEntity,messageId);
							sendMessage(taskEntity, messageId);
							CustomerInfo cInfo=new CustomerInfo();
		                    cInfo.setCustomerId(taskEntity.getFromUserId());
		    	            cInfo.setCustomerName(taskEntity.getFromUserName());
		    	            cInfo.setHeadPhotoUrl(taskEntity.getFromUserHeadPhotoUrl());
		    	            // saveOrUpdate, unlike the plain saves above, does not fail when the
		    	            // poster is already stored as a customer.
		    	            db.saveOrUpdate(cInfo);
		    	            ((MainActivity)mContext)._setBadge();
		    	            socketAccept(task_id, userId);
						}else{
							// This msg value means the user lacks the right to take this task
							// type; the dialog lets them request it at once.
							if(msg.equals("applyAbpp")){
								Utils.showHintMsgOnFailure(mContext, tvToastMsgAcceptTask, "接受失败");
								final MyDialog applyDialog=new MyDialog(mContext, "提示", "加入“阿邦跑跑”才能接受快递任务\n提醒：审核将在24小时内完成");
								applyDialog.setSureButton("立即申请", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										 String phoneNum=sUtil.getPhoneNum();
										 applyAbpp(userId, phoneNum,tvToastMsgAcceptTask);
										 applyDialog.dismiss();
									}
								});
								applyDialog.show();
							}else{
								Utils.showHintMsgOnFailure(mContext, tvToastMsgAcceptTask, msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.showHintMsgOnFailure(mContext, tvToastMsgAcceptTask, "网络连接失败！");
				}
			});
		}
		/**
		 * Creates the local chat entry for the task, using the task id as both chat id and group
		 * id, plus a system message in that group stating the user accepted.
		 */
		private void createChat(TaskInfoEntity taskEntity,String messageId)throws DbException{
			String taskDetail=taskEntity.getTaskdetail();
			String task_id=taskEntity.getTaskId();
			ChatingsInfo chatingInfo=new ChatingsInfo(Utils.formatTaskDetail(taskDetail, 15),3, sUtil.getUserId());
			chatingInfo.setImageUrl(taskEntity.getFromUserHeadPhotoUrl());
			chatingInfo.setCreateTime(Utils.getCurrentTime());
			chatingInfo.setChatingId(task_id);
			chatingInfo.setGroupId(task_id);
			db.save(chatingInfo);
			GroupMessage groupMessage=new GroupMessage("system", sUtil.getUserId(), "你  接受了任务", "2");
	        groupMessage.setGroupid(task_id);
	        groupMessage.setMid(messageId);
	        groupMessage.setMsgposition("0");
	        groupMessage._setMsgposition("0");
	        groupMessage.setMsgStatus("0");
	        groupMessage.setOwner(sUtil.getUserId());
	        db.save(groupMessage);
		}
		   /**
		     * 发送消息
		     * */
		    private  void sendMessage(TaskInfoEntity taskEntity,String messageId) throws Exception{
		    	String msg=sUtil.getNickName()+"    接受了任务";
		        // The message is not sent when it is blank after trimming or longer than 255
		        // characters.
		        if ("".equals(msg.trim()) || msg.length() > 255) {
		            return;
		        }
		        String groupid=taskEntity.getTaskId();
		        GroupMessage groupMessage=new GroupMessage(sUtil.getUserId(), "", msg, "3");
		        groupMessage.setMid(messageId);
		        groupMessage.setGroupid(groupid);
		        groupMessage.setMsgposition("0");
		        String jsonString=JSON.toJSONString(groupMessage);
		        HttpUtils hu=new HttpUtils(5000);
		        hu.configRequestRetryCount(0);
		        // Cache expiry 0 keeps this POST from being answered out of the client's cache.
		        hu.configCurrentHttpCacheExpiry(0);
		        RequestParams params=new RequestParams();
		        params.addQueryStringParameter("reqCode", "sendMsg");
		        params.addQueryStringParameter("groupid", groupid);
		        MultipartEntity mpEntity = new MultipartEntity();
		        mpEntity.addPart("jsonString",new StringBody(jsonString));
			    params.setBodyEntity(mpEntity);
				// The chat server address comes from stored host and port preferences, not from
				// the server_url resource used by the other requests.
				String chatUrl=new StringBuilder("http://")
				.append(sUtil.getHost()).append(":").append(sUtil.getWebPort()).append("/cim/groupmmessage.ered").toString();	
				hu.send(HttpRequest.HttpMethod.POST, chatUrl, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result=responseInfo.result;
							JSONObject jo=new JSONObject(result);
							Boolean success=jo.getBoolean("success");
							if(success){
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
		 * Sends an ACCEPTTASK object carrying the task id, accepter id and nickname through the
		 * socket output thread; when the client is not started nothing is sent.
		 */
		public void socketAccept(String taskId,String acceptUserId){
			 DHBApplication application=(DHBApplication)mContext.getApplicationContext();
			 if(application.isClientStart()){
				 Client client = application.getClient();
				 ClientOutputThread out=client.getClientOutputThread();
				 TranObject<SerAcceptTaskEntity> o=new TranObject<SerAcceptTaskEntity>(TranObjectType.ACCEPTTASK);
				 SerAcceptTaskEntity serAcceptTaskEntity=new SerAcceptTaskEntity();
				 serAcceptTaskEntity.setTaskId(taskId);
				 serAcceptTaskEntity.setAcceptUserId(acceptUserId);
				 serAcceptTaskEntity.setAcceptUserName(sUtil.getNickName());
				 o.setObject(serAcceptTaskEntity);
			 	 out.setMsg(o);
			 }
		}
		
		/**
		 * Sends a GET request asking the server to grant the applyAbpp right for this user, and
		 * shows the server's msg, or a network failure hint, in the given text view.
		 */
		public void applyAbpp(String userId,String phoneNum,final TextView tvContent){
			HttpUtils hu=new HttpUtils(5000);
	        hu.configCurrentHttpCacheExpiry(1000);
	        hu.configRequestRetryCount(0);
	        RequestParams params=new RequestParams();
	        params.addQueryStringParameter("reqCode", "applyRight");
	        params.addQueryStringParameter("userId", userId);
	        params.addQueryStringParameter("phoneNum", phoneNum);
	        params.addQueryStringParameter("applyType", "applyAbpp");
	        String baseUrl =mContext.getResources().getString(R.string.server_url);
	        String url=baseUrl+"/mobile/wode.ered";
	        hu.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					  try {
						  String result=responseInfo.result;
						  JSONObject jo=new JSONObject(result);
						  Boolean success=jo.getBoolean("success");
						  String msg=jo.getString("msg");
						  if(success){
							  Utils.showHintMsgOnSuccess(mContext, tvContent, msg);
						  }else{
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
