/*
 * Collects a send-express request (item details, pickup address, pickup time, phone, remark and
 * photos), checks it, and posts it with the photos as file parts. On success it saves the task,
 * the image records returned by the server, and a chat with a system group message to the local
 * database, then finishes the host activity with RESULT_OK. onCreateView runs setupViews to bind
 * views and then initViews to fill and wire them, in that order. The photo selection lives in the
 * static Bimp.tempSelectBitmap list, which the grid, the upload loop and onDestroy all share. The
 * "albumType" system variable is set to "publish" while the fragment lives and cleared in
 * onDestroy.
 */
package com.jh.dhb.activity.zrb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.org.dhb.frame.widget.ContainsEmojiEditText;
import base.org.dhb.frame.widget.DateTimePickWhellUtil;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jh.dhb.R;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.photo.GalleryActivity;
import com.jh.dhb.activity.photo.adapter.GridAdapter;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.GenerateSequenceUtil;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄快递Fragment
 */
public class SendExpressFragment extends Fragment
{
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Target of every hint, warning, success and failure message shown through Utils.
	 */
	private TextView tvPublishHintMsg;
	private ContainsEmojiEditText tvTaskDetail;
	private ContainsEmojiEditText tvTaskAddress;
	private ContainsEmojiEditText tvTaskAddressDetail;
	private ContainsEmojiEditText tvPhoneNum;
	private ContainsEmojiEditText tvRemark;
	
	private View sendExpressView;
	/**
	 * Disabled while an upload is in flight and enabled again when the request succeeds or fails.
	 */
	public Button  btnPublisTask;
	private TextView tvStartTime;
	
	/**
	 * Cast from getActivity() in onCreateView, so any other host activity makes the cast throw
	 * ClassCastException; it supplies the address, street, county and coordinates.
	 */
	private PublishExpressTaskAct pubActivity;
	
	private GridView gvImageGrid;
	private GridAdapter pAdapter;
	/**
	 * Decoded from the add-picture drawable each time initViews runs; it is static, so it outlives
	 * this fragment instance.
	 */
	public static Bitmap bimap;
	private SharePreferenceUtil sUtil;
	
	private DbUtils db;
	/**
	 * Built by publishTask and read later by the success callback and createChat, so a second
	 * publish before the first response comes back replaces it.
	 */
	private TaskInfoEntity taskEntity;
	
	/**
	 * Offers camera, album and cancel; it is shown only from the grid cell that follows the
	 * selected images.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		sendExpressView = inflater.inflate(R.layout.zrb_send_express_fragment, container, false);
		sUtil= new SharePreferenceUtil(getActivity(), "login");
		db = DHBDbUtils.getDb(getActivity());
		
		pubActivity=(PublishExpressTaskAct) getActivity();
		PublicWay.setSysVar("albumType", "publish");
		// setupViews must come first, because initViews dereferences the view fields that
		// setupViews assigns.
		setupViews();
		initViews();
		return sendExpressView;
	}

	private void setupViews()
	{
		tvTaskDetail=(ContainsEmojiEditText) sendExpressView.findViewById(R.id.zrb_publish_express_task_detail_e);
		tvTaskAddress=(ContainsEmojiEditText) sendExpressView.findViewById(R.id.zrb_publish_express_task_adress_e);
		tvTaskAddressDetail=(ContainsEmojiEditText) sendExpressView.findViewById(R.id.zrb_publish_express_task_adress_detail_e);
		tvPhoneNum=(ContainsEmojiEditText) sendExpressView.findViewById(R.id.zrb_publish_express_phone_num_e);
		tvRemark=(ContainsEmojiEditText) sendExpressView.findViewById(R.id.zrb_publish_express_task_remark_e);
		
		tvStartTime=(TextView) sendExpressView.findViewById(R.id.zrb_publish_express_starttime);
		
		gvImageGrid=(GridView) sendExpressView.findViewById(R.id.noScrollgridview_publish_express);
		
		btnPublisTask=(Button) sendExpressView.findViewById(R.id.btn_publish_express_task);
		tvPublishHintMsg=(TextView) sendExpressView.findViewById(R.id.publish_express_task_hint_msg);
		mPullRefreshScrollView=(PullToRefreshScrollView) sendExpressView.findViewById(R.id.scrollview_send_express_task);
	}

	private void initViews()
	{
		// Prefills the address and street from the host activity and the phone number from the
		// login preferences, so the user can send without typing them.
		tvTaskAddress.setText(pubActivity.getMyAdress());
		tvTaskAddressDetail.setText(pubActivity.getMyStreet());
		tvPhoneNum.setText(sUtil.getPhoneNum());
		tvStartTime.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Hides the keyboard before opening the wheel picker, which writes the chosen date
				// and time into tvStartTime.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvStartTime.getWindowToken(), 0);
				final DateTimePickWhellUtil dateTimePicKDialog = new DateTimePickWhellUtil(getActivity(), sendExpressView,null);
				dateTimePicKDialog.dateTimePicKDialog(tvStartTime);
			}
		});
		
		Res.init(getActivity());
		bimap=BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// An empty BitmapDrawable background is set so that, together with setOutsideTouchable, a
		// touch outside the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the buttons dismisses the popup, just as Cancel does.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						AlbumActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);				
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		gvImageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pAdapter = new GridAdapter(getActivity());
		// Loads the current selection before the adapter is attached, so images chosen earlier
		// show at once.
		pAdapter.update();
		gvImageGrid.setAdapter(pAdapter);
		gvImageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(gvImageGrid.getWindowToken(), 0);
				// The cell at index equal to the selection size opens the popup; with 2 images,
				// positions 0 and 1 open the gallery and position 2 opens the popup.
				if (arg2 == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));
					pop.showAtLocation(sendExpressView,Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(getActivity(),
							GalleryActivity.class);
					// GalleryActivity receives "1" as a string for "position" and the clicked
					// index as an int for "ID".
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
		
		// A short tap only shows a warning, and publishing needs a long press.
		btnPublisTask.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "讨厌，你就不能按久点么");
			}
		});
		btnPublisTask.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				publishTask();
				// Returning true consumes the long press, so the short-click warning does not also
				// fire.
				return true;
			}
		});
		
		// Both the pull-down and pull-up labels are set to empty strings, so no text shows while
		// the scroll view is pulled.
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
	    startLabels.setPullLabel("");// 刚下拉时，显示的提示  
	    startLabels.setRefreshingLabel("");// 刷新时
	    startLabels.setReleaseLabel("");// 下拉达到一定距离时，显示的提示 
	    
	    ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
	    endLabels.setPullLabel("");// 刚上拉时，显示的提示  
	    endLabels.setRefreshingLabel("");// 刷新时
	    endLabels.setReleaseLabel("");// 上拉达到一定距离时，显示的提示 
	}
	 // 照相获取图片
		public  void photo() {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Started from the activity, so the result is delivered to the activity's
			// onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(openCameraIntent, PublishExpressTaskAct.TAKE_PICTURE);
		}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the grid on return from the album, gallery or camera, because those screens
		// can change the shared selection.
		pAdapter.update();
	}
	
	@Override
	public void onDestroy() {
		// Empties the static selection and resets Bimp.max so the next screen does not start with
		// this form's images.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.setSysVar("albumType", "");
		super.onDestroy();
	}
	
	/**
	 * Checks the phone, then the location, then the detail and the start time; each failure shows
	 * a hint and sends nothing, and only a fully valid form builds the payload and issues the
	 * POST.
	 */
	public void publishTask(){
		double latitude=pubActivity.getMyLat();
		double longitude=pubActivity.getMyLon();
		String taskAddress=tvTaskAddress.getText().toString();
		String taskAddressDetail=tvTaskAddressDetail.getText().toString();
		String countyName=pubActivity.getMyCounty();
		String taskDetail=tvTaskDetail.getText().toString();
		String phoneNum=tvPhoneNum.getText().toString();
		if(Utils.isEmpty(phoneNum)){
			Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "手机号码必须要填写");
		}else if(!Utils.isPhoneNumberValid(phoneNum)){
			Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "手机号码不正确");
		}else{
			String remark=tvRemark.getText().toString();
			// If the host's latitude counts as empty to Utils.isEmpty, the coordinates stored in
			// the login preferences are used instead; only the stored longitude is checked, and an
			// empty one stops publishing with an address prompt.
			if(Utils.isEmpty(latitude)){
				String latitude1=sUtil.getLatitude();
				String longitude1=sUtil.getLongitude();
				if(Utils.isNotEmpty(longitude1)){
					latitude=Double.parseDouble(latitude1);
					longitude=Double.parseDouble(longitude1);
				}else{
					Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "请填写地址");
					return;
				}
			}
			
			// Fixed values for this screen: no gold-coin offer, offer type 1, and a single task.
			int taskOfferCount=0;
			int offerType=1;
			int numberOfTask=1;
			String startTime=tvStartTime.getText().toString();
			String account=sUtil.getAccount();
			String nickName=sUtil.getNickName();
			String userId=sUtil.getUserId();
			
			// Generated on the client and reused as the task id in the JSON and the entity, and
			// later as the chat id and group id in createChat.
			String task_id= GenerateSequenceUtil.generateSequenceNo();
			
			String headPhotoUrl=sUtil.getHeadPhotoUrl();
			
			if(Utils.isEmpty(taskDetail)){
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "不说人家怎么知道呢");
			}else if(Utils.isEmpty(startTime)){
				Utils.showHintMsgOnWaring(getActivity(), tvPublishHintMsg, "请填写取件时间");
			}else{
				// With detail "box", address "A", street "B", time "9:00", phone "138…" and an
				// empty remark, this gives the lines 【寄快递】, box, 取件地址：A-B, 取件时间：9:00 and
				// 手机号码：138…, separated by \r\n and ending in "备注：".
				StringBuffer sb=new StringBuffer();
				sb.append("【寄快递】\r\n")
				  .append(taskDetail).append("\r\n")
				  .append("取件地址：").append(taskAddress).append('-').append(taskAddressDetail).append("\r\n")
				  .append("取件时间：").append(startTime).append("\r\n")
				  .append("手机号码：").append(phoneNum).append("\r\n")
				  .append("备注：").append(remark);
				 String task_detail=sb.toString();
			     taskEntity=new TaskInfoEntity();
				
				JSONObject jo=new JSONObject();
				try
				{
					jo.put("task_id", task_id);taskEntity.setTaskId(task_id);
					String createtime= Utils.getCurrentTime();
					jo.put("createtime",createtime);taskEntity.setCreateTime(createtime);
					jo.put("start_time", startTime);taskEntity.setStartTime(startTime);
					jo.put("task_detail", task_detail);taskEntity.setTaskdetail(task_detail);
					// The server receives the address and street joined by '-', while the local
					// entity keeps only the address part; county_name goes only into the JSON.
					jo.put("task_address", taskAddress+'-'+taskAddressDetail);taskEntity.setTaskAdress(taskAddress);
					jo.put("offer_type",offerType);taskEntity.setOfferType(offerType);
					jo.put("offer_goldcoin_count", taskOfferCount);taskEntity.setOfferGoldCoinCount(taskOfferCount);
					jo.put("offer_points_count",0);taskEntity.setOfferPointsCount(0);
					jo.put("number_of_task",numberOfTask);taskEntity.setNumberOfTask(numberOfTask);taskEntity.setTotalNumberOfTask(numberOfTask);
					jo.put("latitude", latitude);taskEntity.setLatitude(latitude);
					jo.put("longitude", longitude);taskEntity.setLongitude(longitude);
					jo.put("county_name", countyName);
					jo.put("task_type", 15);taskEntity.setTaskType(15);
					jo.put("task_status",1);taskEntity.setTaskStatus(1);
					
					taskEntity.setFromUserAccount(account);taskEntity.setFromUserName(nickName);taskEntity.setFromUserHeadPhotoUrl(headPhotoUrl);taskEntity.setFromUserId(userId);
				
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				String jsonString=jo.toString();
				// Uses a 10000 ms timeout and no retries, so a failed POST is reported once
				// through onFailure and is not sent again.
				HttpUtils hu=new HttpUtils(10000);
				hu.configRequestRetryCount(0);
				RequestParams params=new RequestParams();
				params.addQueryStringParameter("reqCode", "publishTask");
				// The task JSON and the account travel as query parameters, and the images go in
				// the multipart body.
				params.addQueryStringParameter("jsonString", jsonString);
				params.addQueryStringParameter("account", account);
				
				List<ImageItem> imageList=Bimp.tempSelectBitmap;
				for (int j = 0; j < imageList.size(); j++)
				{
					String imagePath = imageList.get(j).getImagePath();
					File imgFile = new File(imagePath);
					// Parts are numbered from 1, so three selected images become file1, file2 and
					// file3.
					params.addBodyParameter("file" + (j + 1), imgFile);
					
				}
				String baseUrl=getResources().getString(R.string.server_url);
				String url=baseUrl+"/mobile/taskmanage.ered";
				
				hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						Utils.showHintMsgLongTime(getActivity(), tvPublishHintMsg, "正在发布...");
						// Disabling the button here stops another long press from starting a
						// second upload during the request.
						btnPublisTask.setEnabled(false);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result=responseInfo.result;
						try
						{
							JSONObject jo=new JSONObject(result);
							// Expects "success" and "msg" in the response; if either is missing, a
							// JSONException is thrown, the catch below prints it, and the screen
							// stays open.
							Boolean success=jo.getBoolean("success");
							String msg=jo.getString("msg");
							if(success){
								Utils.showHintMsgOnSuccess(getActivity(), tvPublishHintMsg, "发布成功!");
								// The task is stored locally only after the server confirms it,
								// and each returned image record is then saved as well.
								db.save(taskEntity);
								//解析image
								JSONArray ja=jo.getJSONArray("imageList");
								if(Utils.isNotEmpty(ja)){
									for(int i=0;i<ja.length();i++){
										JSONObject imgJo=(JSONObject) ja.opt(i);
										ImageInfo imgInfo=JsonHelper.getImageInfoByJson(imgJo);
										db.save(imgInfo);
									}
								}
								// A DbException from createChat ends up in the catch below, so the
								// activity is not finished and the button is enabled again by the
								// finally block.
								createChat();
								// Returns RESULT_OK with the host's own intent so the caller can
								// react to the new task.
								getActivity().setResult(Activity.RESULT_OK, pubActivity.getIntent());
								getActivity().finish();
								getActivity().overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
							}else{
								Utils.showHintMsgOnFailure(getActivity(), tvPublishHintMsg, msg);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}finally
						{
							// Runs on every outcome, including a failed parse, so the button never
							// stays disabled after a response.
							btnPublisTask.setEnabled(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						btnPublisTask.setEnabled(true);
						Utils.showHintMsgOnFailure(getActivity(), tvPublishHintMsg, "请检查网络");
					}
				});
			}
		}
	}
	
	/**
	 * Creates the chat and the system group message for the new task; both are keyed by the task
	 * id taken from taskEntity, so publishTask must have built the entity first, and any save
	 * failure propagates as a DbException.
	 */
	private  void createChat() throws DbException {
		String taskDetail = taskEntity.getTaskdetail();
		String task_id=taskEntity.getTaskId();
		
		ChatingsInfo chatingInfo = new ChatingsInfo(taskDetail, 3,
				sUtil.getUserId());
				chatingInfo.setImageUrl(sUtil.getHeadPhotoUrl());
				chatingInfo.setCreateTime(Utils.getCurrentTime());
				chatingInfo.setChatingId(task_id);
				chatingInfo.setGroupId(task_id);
				db.save(chatingInfo);

		GroupMessage groupMessage = new GroupMessage("system", sUtil.getUserId(), "你    发布了任务", "2");
	
			// A random UUID gives the message its own id, separate from the task id it is grouped
			// under.
			String messageId = UUID.randomUUID().toString();
		groupMessage.setMid(messageId);
		groupMessage.setGroupid(task_id);
		groupMessage._setGroupid(task_id);
		groupMessage.setMsgStatus("0");
		groupMessage.setMsgposition("0");
		groupMessage._setMsgposition("0");
		groupMessage.setOwner(sUtil.getUserId());

		db.save(groupMessage);
	}	
}
