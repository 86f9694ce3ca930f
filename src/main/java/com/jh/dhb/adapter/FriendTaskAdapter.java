/*
 * Shows a list of friends' tasks and lets the user accept one. getView inflates or reuses a row
 * and stores its child views in the shared viewHolder field, which initViews then reads, so the
 * two must run in that order on the UI thread. The accept button calls acceptTask, which checks
 * the local database, then sends a GET request. On success it stores the task, its images and the
 * poster locally, then socketAccept pushes an accept message over the client connection and closes
 * the collected activities. A reply whose msg is "applyAbpp" opens a dialog whose button calls
 * applyAbpp instead.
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

import com.jh.dhb.R;
import com.jh.dhb.client.Client;
import com.jh.dhb.client.ClientOutputThread;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.CustomerInfo;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class FriendTaskAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Holds the holder of the row being bound right now; getView reassigns it on every call and
	 * initViews reads it instead of taking it as a parameter.
	 */
	private ViewHolder viewHolder;
	/**
	 * Backing list held by reference; getCount, getItem, initViews and acceptTask all index into
	 * it by position, so it is swapped only through updateListView.
	 */
	private LinkedList<TaskInfoEntity> list = null;
	private DbUtils db;
	private SharePreferenceUtil sUtil;
	private DHBApplication application;
	
	public FriendTaskAdapter(Context mContext, DHBApplication application, LinkedList<TaskInfoEntity> list) {
		this.mContext = mContext;
		this.list = list;
		this.application = application;
		// The "login" preferences supply the user id, account, phone number and nickname used when
		// accepting and applying.
		sUtil = new SharePreferenceUtil(this.mContext, "login");
		db = DHBDbUtils.getDb(this.mContext);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy; notifyDataSetChanged makes the ListView
	 * call getView again for the visible rows.
	 */
	public void updateListView(LinkedList<TaskInfoEntity> list){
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

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when updateListView changes
		// the order.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Cleared first so that initViews never binds into the holder of the previously drawn row.
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();// 得到一个listItem的xml
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_task_adapter, null);
			viewHolder.tvFromUserName = (TextView) convertView.findViewById(R.id.from_user_name_find);
			viewHolder.tvTaskDetail = (TextView) convertView.findViewById(R.id.task_detail_find);
			viewHolder.tvToastMsgAcceptTask = (TextView) convertView.findViewById(R.id.toast_msg_accepttask);
			viewHolder.tvTaskOfferCount = (TextView) convertView.findViewById(R.id.task_offer_count_find);
			viewHolder.tvTaskAddress = (TextView) convertView.findViewById(R.id.task_address_find);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.distance_find);
			viewHolder.tvTotalNumberOfTask = (TextView) convertView.findViewById(R.id.number_of_task_find);
			viewHolder.tvNowAcceptUserCount = (TextView) convertView.findViewById(R.id.now_accept_user_count_find);
			viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.task_start_time_find);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.task_end_time_find);
			viewHolder.ivTaskType = (ImageView) convertView.findViewById(R.id.task_type_img_find);
			viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.head_photo_find);
			viewHolder.gvImage = (GridView) convertView.findViewById(R.id.noScrollgridview_find);
			viewHolder.btnAccept = (Button) convertView.findViewById(R.id.btn_accept_find);
			viewHolder.llEndTime = (LinearLayout) convertView.findViewById(R.id.task_end_time_find_ll);
			// The holder is stored as the tag so a recycled row skips every findViewById lookup in
			// the else branch.
			convertView.setTag(viewHolder);// 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}

		// Must come after the holder is set, because initViews writes through the viewHolder
		// field.
		initViews(position);

		return convertView;
	}

	public void initViews(int position) {
		final TaskInfoEntity taskEntity = list.get(position);
		String headPhotoUrl = taskEntity.getFromUserHeadPhotoUrl();
		//设置头像
		if(Utils.isNotEmpty(headPhotoUrl)){
			// The full URL is the server_url string, a slash and the stored relative path, e.g.
			// "img/a.png" becomes server_url + "/img/a.png".
			ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/"+headPhotoUrl, viewHolder.ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(0));
		}else{
			viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		
		//设置任务详细内容
		String taskDetail = taskEntity.getTaskdetail(); 
		taskDetail = Utils.formatTaskDetail(taskDetail, 40);
		viewHolder.tvTaskDetail.setText(taskDetail);
		
		//设置任务类型标识
		int taskType = taskEntity.getTaskType();
		int resId = Utils.getTaskTypeImageResIdDark(taskType);
		// A zero resource id means no image for this type; the ImageView then keeps whatever a
		// recycled row showed last.
		if(resId!=0){
			viewHolder.ivTaskType.setImageResource(resId);
		}
		
		//设置任务发起人姓名
		viewHolder.tvFromUserName.setText(taskEntity.getFromUserName());
		
		//设置任务悬赏金币或积分信息
		int offerType = taskEntity.getOfferType();
		// Type 1 shows gold coins and type 2 shows points, each with its own colour; any other
		// value leaves the text from a recycled row.
		if(offerType==1){
			int offerCount = taskEntity.getOfferGoldCoinCount();
			viewHolder.tvTaskOfferCount.setText("悬赏："+String.valueOf(offerCount)+"金币");
			viewHolder.tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.gold_text_color));
		}else if(offerType==2){
			int offerCount = taskEntity.getOfferPointsCount();
			viewHolder.tvTaskOfferCount.setText("悬赏："+String.valueOf(offerCount)+"积分");
			viewHolder.tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.points_text_color));
		}
		
		//设置任务位置信息，如果没有详细地址，只获取区县名称
		String taskAddress = taskEntity.getTaskAdress();
		// Falls back to the county name when no detailed address is stored.
		if(Utils.isEmpty(taskAddress)){
			taskAddress = taskEntity.getCountyName();
		}
		viewHolder.tvTaskAddress.setText(taskAddress);
		
		//设置任务距离任务发起人的距离
		viewHolder.tvDistance.setText(taskEntity.getDistance()+"km");
		
		//设置任务可接单的总数量和当前已接单的数量
		int totalCount = taskEntity.getTotalNumberOfTask();
		// getNumberOfTask holds the slots still open, so accepted = total − open; e.g. total 5 and
		// 2 open gives "3/5".
		int nowCount = totalCount-taskEntity.getNumberOfTask();
		viewHolder.tvTotalNumberOfTask.setText("接单情况："+nowCount+"/"+totalCount);
		
		// This view stays hidden; the accepted count is shown in tvTotalNumberOfTask instead.
		viewHolder.tvNowAcceptUserCount.setVisibility(View.GONE);
		
		//设置任务开始时间
		viewHolder.tvStartTime.setText(taskEntity.getStartTimeWeek());
		
		//设置任务结束时间
		String endTime = taskEntity.getEndTimeWeek();
		if(Utils.isNotEmpty(endTime)){
			viewHolder.tvEndTime.setText(endTime);
			viewHolder.llEndTime.setVisibility(View.GONE);
		}else {
			viewHolder.llEndTime.setVisibility(View.GONE);
		}
		
		// The hint view is hidden on each bind and only shown later by the accept callbacks.
		viewHolder.tvToastMsgAcceptTask.setVisibility(View.GONE);
		
		// 设置图片Grid
		final ArrayList<ImageInfo> imageInfoList = taskEntity.getImageInfoList();
		// Copies the row position, because inside onItemClick the name position is shadowed by the
		// tapped image index.
		final int temp = position;
		if (Utils.isNotEmpty(imageInfoList)) {
			viewHolder.gvImage.setVisibility(View.VISIBLE);
			// A transparent selector removes the grid's press highlight on the thumbnails.
			viewHolder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A new grid adapter is set on every bind, since the recycled GridView may still hold
			// another task's images.
			ImageGridAdapter pAdapter = new ImageGridAdapter(mContext, imageInfoList);
			viewHolder.gvImage.setAdapter(pAdapter);
			viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// URLs are built when an image is tapped, from the whole image list, so the
					// pager can move through all of them starting at the tapped index.
					ArrayList<String> urlList = new ArrayList<String>();
					for(int i=0; i<imageInfoList.size();i++) {
						urlList.add(mContext.getString(R.string.server_url) + "/"+imageInfoList.get(i).getImageUrl());
					}
					imageBrower(position, urlList);
				}
			});
		} else {
			// 当任务中没有图片时，隐藏图片列表
			viewHolder.gvImage.setVisibility(View.GONE);
		}
		
		//设置接单按钮
		viewHolder.btnAccept.setOnClickListener(new acceptButtonListener(viewHolder.tvToastMsgAcceptTask,temp,viewHolder.tvTotalNumberOfTask));
	}
	
    /**
     * Passes the URL list and start index as extras and opens ImagePagerActivity from the
     * adapter's context.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
	
    //添加接单监听
  	class acceptButtonListener implements View.OnClickListener{
  		/**
  		 * The row's hint view, position and count view are fixed at bind time, so a later click
  		 * reports into the views it was bound with.
  		 */
  		private TextView tvContent;
  		private int position;
  		private TextView nowAcceptUserCount;
  		acceptButtonListener(TextView tvContent,int position,TextView nowAcceptUserCount){
  			this.tvContent = tvContent;
  			this.position = position;
  			this.nowAcceptUserCount = nowAcceptUserCount;
  		}
  		public void onClick(View v) {
  			acceptTask(position,tvContent,nowAcceptUserCount);
  		}
  	}
  	
  	//接单
  	public void acceptTask(int position,final TextView tvContent,final TextView nowAcceptUserCount){
		// The position is resolved against the current list at click time, so a list replaced by
		// updateListView after binding is what gets read.
		TaskInfoEntity taskEntity = list.get(position);
		final String taskId = taskEntity.getTaskId();
		int taskType = taskEntity.getTaskType();
		final String userId = sUtil.getUserId();
		final String account = sUtil.getAccount();
		
		try {
			// Rows for this task exist only after a successful accept saves them below, so a hit
			// means it was accepted here before; either branch shows a hint and stops. A
			// DbException is only printed and the request still goes out.
			TaskInfoEntity temp = db.findFirst(Selector.from(TaskInfoEntity.class).where(
					"taskId", "=", taskId));
			if (Utils.isNotEmpty(temp)) {
				String tempUserId = temp.getAcceptUserId();
				if(Utils.isNotEmpty(tempUserId) && tempUserId.equals(userId)){
					Utils.showHintMsgOnFailure(mContext, tvContent, "是队友了");
					return;
				}
				Utils.showHintMsgOnFailure(mContext, tvContent, "我就是你啊");
				return;
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		final TaskInfoEntity taskEntity2 = taskEntity;
		// 5000 ms timeout and zero retries, so a failed request reaches onFailure once.
		HttpUtils hu = new HttpUtils(5000);
		hu.configRequestRetryCount(0);
		
		// The accept time is written to the in-memory entity before sending, so it stays set even
		// if the request fails.
		final String acceptTime = Utils.getCurrentTime();
		//设置接单时间
		taskEntity.setAcceptTime(acceptTime);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "acceptTask");
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("taskType", String.valueOf(taskType));
		params.addQueryStringParameter("account", account);
		params.addQueryStringParameter("acceptTime", acceptTime);
		
		String baseUrl = mContext.getResources().getString(R.string.server_url);
		String url = baseUrl+"/mobile/taskmanage.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params, 
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// This hint is later overwritten in the same view by the success or
						// failure message.
						Utils.showHintMsgLongTime(mContext, tvContent, "接受中...");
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
							String msg = jo.getString("msg");
							// getString and getInt throw when a key is missing; the catch below
							// then only prints the stack trace and nothing further is shown or
							// saved.
							String nowAcceptUserCount1 = jo.getString("now_acceptuser_count");
							int numberOfTask = jo.getInt("number_of_task");
							// An empty count from the server is shown as 0, e.g. "0/5".
							if(nowAcceptUserCount1.equals("")){
								nowAcceptUserCount1 = "0";
							}
							int totalCount = taskEntity2.getTotalNumberOfTask();
							//设置任务可接单的总数量和当前已接单的数量
							nowAcceptUserCount.setText("接单情况："+nowAcceptUserCount1+"/"+totalCount);
							if(success){
								Utils.showHintMsgOnSuccess(mContext, tvContent, "谢谢您接单");
								//设置接单人
								taskEntity2.setAcceptUserId(userId);
								//设置任务可接单数量
								taskEntity2.setNumberOfTask(numberOfTask); 
								//设置任务接单状态
								taskEntity2.setAcceptStatus(5);
								// The entity is saved only after the accepting user, open slot
								// count and status 5 are set, so the local row matches the server
								// state.
								db.save(taskEntity2);
								
								//向任务表中保存图片信息
								ArrayList<ImageInfo> imageInfoList = taskEntity2.getImageInfoList();
								if(Utils.isNotEmpty(imageInfoList)){
									for(int i=0;i<imageInfoList.size();i++){
										ImageInfo imgInfo = imageInfoList.get(i);
										db.save(imgInfo);
									}
								}
								
								//保存客户信息
								CustomerInfo cInfo = new CustomerInfo();
								cInfo.setCustomerId(taskEntity2.getFromUserId());
								cInfo.setCustomerName(taskEntity2.getFromUserName());
								cInfo.setHeadPhotoUrl(taskEntity2.getFromUserHeadPhotoUrl());
								// The poster is stored as a customer with id, name and head photo;
								// saveOrUpdate is used here while task and images use plain save.
								db.saveOrUpdate(cInfo);
								
								// Runs last because socketAccept closes the collected activities
								// after sending.
								socketAccept(taskId,userId);
							}else{
								// The server's msg "applyAbpp" marks a user who must apply first;
								// the dialog button reads the stored phone number, sends the
								// application and dismisses itself.
								if (msg.equals("applyAbpp")) { 
									Utils.showHintMsgOnFailure(mContext, tvContent, "接受失败");
									final MyDialog applyDialog = new MyDialog(mContext,"提示", "加入“阿邦跑跑”才能接受快递任务"+ "\n"+"提醒：审核将在24小时内完成");
									applyDialog.setSureButton("立即申请", new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											String phoneNum = sUtil.getPhoneNum();
											applyAbpp(userId, phoneNum,tvContent);
											applyDialog.dismiss();
										}
									});
									applyDialog.show();
						           
								}else {
									// Any other refusal shows the server's msg text directly.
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
  	
  	//接受任务
	public void socketAccept(String taskId,String acceptUserId) {
		// The socket message is sent only when the client is started; otherwise it is skipped
		// without notice, but finishAll below still runs.
		if(application.isClientStart()){
			Client client = application.getClient();
			ClientOutputThread out = client.getClientOutputThread();
			TranObject<SerAcceptTaskEntity> o = new TranObject<SerAcceptTaskEntity>(TranObjectType.ACCEPTTASK);
			SerAcceptTaskEntity serAcceptTaskEntity = new SerAcceptTaskEntity();
			serAcceptTaskEntity.setTaskId(taskId);
			serAcceptTaskEntity.setAcceptUserId(acceptUserId);
			serAcceptTaskEntity.setAcceptUserName(sUtil.getNickName());
			o.setObject(serAcceptTaskEntity);
			// The wrapped entity carries task id, accepting user id and nickname; setMsg hands it
			// to the client's output thread.
			out.setMsg(o);
		}
		// Runs whether or not a message was sent, closing every activity held by
		// ActivityCollector.
		ActivityCollector.finishAll();
	}
	
	//申请成为阿邦跑跑
	public void applyAbpp(String userId,String phoneNum,final TextView tvContent){
		// Same 5000 ms timeout and no retries as acceptTask; GET responses are cached for at most
		// 1000 ms.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		hu.configRequestRetryCount(0);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reqCode", "applyRight");
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("applyType", "applyAbpp");
		
		String baseUrl = mContext.getResources().getString(R.string.server_url);
		String url = baseUrl+"/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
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
							String msg = jo.getString("msg");
							// The server's msg is shown either way; success only selects the
							// success or failure hint style.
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
						// Network errors show a fixed hint rather than the library's message.
						Utils.showHintMsgOnFailure(mContext, tvContent, "网络连接失败！");
					}
		});
	}
  	
    /**
     * Caches one row's child views so getView can rebind a recycled row without searching the
     * layout again.
     */
    static final class ViewHolder {
    	TextView tvFromUserName;
    	TextView tvTaskDetail;
    	TextView tvToastMsgAcceptTask;
    	
    	TextView tvTaskOfferCount;
    	TextView tvTaskAddress;
    	TextView tvDistance;
    	TextView tvTotalNumberOfTask;
    	TextView tvNowAcceptUserCount;
    	TextView tvStartTime;
    	TextView tvEndTime;
    	
    	ImageView ivTaskType;
    	ImageView ivHeadPhoto;
    	GridView gvImage;
    	
    	Button btnAccept;
    	
    	LinearLayout llEndTime;
    	
    }

}
