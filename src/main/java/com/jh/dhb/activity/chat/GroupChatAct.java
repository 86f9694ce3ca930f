/*
 * Runs a group chat screen: it loads the newest 20 messages of one group from the local database,
 * pages older ones in on pull-down, and adds messages pushed by the messaging service for the same
 * group. Text and image messages are saved locally and shown at once, then posted by HTTP, and
 * marked failed if the request fails or the reply is not a success. The face (emoji) panel and the
 * add panel share the space below the input and are kept from showing together. groupid,
 * maxTimestamp and index are set on load and drive the paging queries. Images picked or taken in
 * other screens arrive through the shared Bimp.tempSelectBitmap list and are sent from
 * onActivityResult.
 */
package com.jh.dhb.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import base.org.dhb.frame.emoji.AddChatHelper;
import base.org.dhb.frame.emoji.ParseEmojiMsgUtil;
import base.org.dhb.frame.emoji.SelectFaceHelper;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.R;
import com.jh.dhb.adapter.chat.GroupChatAdapter;
import com.jh.dhb.cim.base.CIMMonitorActivity;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.jh.dhb.utils.imageUtil.DHBFileUtils;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GroupChatAct extends CIMMonitorActivity {
	public static final int ALBUM = 3;
    public static final int TAKE_PICTURE = 2;
	public static final int CHAT_SETTINGS = 1;//群聊设置
	private TextView tvActionBarTitle;
	private EditText tvChatTaskSendMessage;
	private Button btnChatTaskBackToMain;
	private Button btnChatTaskSend;
	private Button btnFace;
	private Button btnChatAdd;
	private String groupid;
	private ListView actualListView;
	private PullToRefreshListView plGroupChatList;
	private GroupChatAdapter mGroupChatAdapter;
	/**
	 * Holds the messages in display order, oldest at the front; the adapter reads this same list,
	 * so every change is followed by notifyDataSetChanged.
	 */
	private LinkedList<GroupMessage> mGroupChatItemList;//链表
	private String windowTitle;
	private String sender;
	private String receiver;
	private String chatingId;
	private String homeTitle;
	private DbUtils db;
	private View addFaceToolView;
	private View chatAddView;
	private Intent intent;
	private Bundle bundle;
	private DHBApplication application;
	private ChatingsInfo chatingInfo;
	private boolean isVisbilityFace;
	private boolean isVisbilityAddView;
	/**
	 * Page size for both the first load and each pull-down page.
	 */
	private int pSize=20;
	/**
	 * Number of pages already loaded; the next pull-down skips pSize * index rows. It grows only
	 * when a page returns rows.
	 */
	private int index=1;
	private SelectFaceHelper mFaceHelper;
	private AddChatHelper addChatHelper;
	/**
	 * Timestamp of the newest message at first load; paging only reads rows at or before it, so
	 * messages that arrive later do not shift the offsets.
	 */
	private long maxTimestamp;
	private int parentNewCount = 0;
	/**
	 * Set once the "no more" system row has been added, so a later empty page does not add it
	 * again.
	 */
	private boolean isLastVisiable = false;
	private Button btnChatSettings;
	private String chatUrl;
	private SharePreferenceUtil sUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: messages are marked read before the list is loaded, setupViews must bind
		// the views before initList and initViews use them, and the final setSelection needs the
		// adapter that initList attaches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
		application = (DHBApplication) this.getApplicationContext();
		sUtil = new SharePreferenceUtil(this,
				"login");
		db = DHBDbUtils.getDb(this);
		intent = getIntent();
		bundle = intent.getExtras();
		String host = sUtil.getHost();
		String port = "" + sUtil.getWebPort();
		chatUrl = "http://"+host+":"+port+SEND_PRIVATE_MESSAGE_API_URL;
		
		ActivityCollector.addActivity(this);
		Res.init(this);
		PublicWay.setSysVar("albumType", "chat");
		homeTitle = bundle.getString("homeTitle");
		parentNewCount = bundle.getInt("newMsgCount");
		chatingInfo = intent.getParcelableExtra("chatingInfo");
		windowTitle = chatingInfo.getChatingName();
		chatingId = chatingInfo.getChatingId();
		sender = sUtil.getUserId();
		receiver = chatingInfo.getReceiver();
		groupid = chatingInfo.getGroupId();
		
		// Shared flag naming the open group; onDestroy resets it to "".
		PublicWay.setSysVar("currentChatTaskId", groupid);
		ActivityCollector.addActivity(this);
		markerReaded();
		setupViews();
		initList();
		initViews();
		actualListView.setSelection(actualListView.getCount() - 1);

	}

	/**
	 * Sets msgStatus to 1 on every stored message of this group; any database error is ignored and
	 * the screen still opens.
	 */
	private void markerReaded() {
		try {
			String sql = "update cim_message_group set msgStatus = 1 where groupid = ?";
			db.execNonQuery(new SqlInfo(sql, groupid));
		} catch (Exception e) {

		}
	}
	
	private void setupViews() {
		tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title_private_chat);
		btnChatTaskBackToMain = (Button) findViewById(R.id.btn_private_chat_backtomain);
		tvChatTaskSendMessage = (EditText) findViewById(R.id.chat_sendmessage);
		btnChatTaskSend = (Button) findViewById(R.id.btn_chat_send);
		btnFace = (Button) findViewById(R.id.btn_to_face);
		addFaceToolView = findViewById(R.id.add_face_tool_ll);
		btnChatSettings = (Button) findViewById(R.id.btn_chat_settings);
		plGroupChatList = (PullToRefreshListView) findViewById(R.id.private_chat_list);
		btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
		chatAddView = findViewById(R.id.chat_add_ll);
	}
	private void initViews() {

		// Long titles are cut to their first 8 characters, with line breaks removed and spaces
		// trimmed, plus "..."; a 12-character title becomes 8 characters and "...".
		if (windowTitle.length() > 10) {
			windowTitle = windowTitle.substring(0, 8).replaceAll("\r|\n", "")
					.trim() + "...";
		}
		getHomeTitle(parentNewCount);
		btnChatTaskBackToMain.setText("返回");
		tvActionBarTitle.setText(windowTitle);
		btnChatTaskBackToMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityCollector.removeActivity(GroupChatAct.this);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.animator.slide_left_in, R.animator.slide_right_out);
			}
		});

		btnChatTaskSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					sendMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnFace.setOnClickListener(faceClickListener);

		btnChatAdd.setOnClickListener(chatAddClickListener);

		// Touching the input closes both panels and scrolls to the bottom after 200 ms; returning
		// false lets the EditText still handle the touch and show the keyboard.
		tvChatTaskSendMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mHandler.postDelayed(mRunnable, 200);
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
				btnFace.setSelected(false);
				isVisbilityAddView = false;
				chatAddView.setVisibility(View.GONE);

				return false;
			}
		});
		btnChatSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chatSettingInit();
			}
		});
	}

	public void initList() {
		// Both pull directions are on: pulling down loads older messages, while pulling up only
		// ends the refresh animation. The end-side labels are left blank.
		plGroupChatList.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout mLoadingLayout = plGroupChatList.getLoadingLayoutProxy(
				true, false);
		mLoadingLayout.setPullLabel("不要停...");
		mLoadingLayout.setRefreshingLabel("");
		mLoadingLayout.setReleaseLabel("放开我...");
		ILoadingLayout mLoadingLayout1 = plGroupChatList.getLoadingLayoutProxy(
				false, true);
		mLoadingLayout1.setPullLabel("");
		mLoadingLayout1.setRefreshingLabel("");
		mLoadingLayout1.setReleaseLabel("");
		plGroupChatList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTaskOnDown().execute();// 下拉

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTaskOnUp().execute();// 上拉
					}

				});
		plGroupChatList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		mGroupChatItemList = getChatList();

		actualListView = plGroupChatList.getRefreshableView();
		// The task's creator id is passed to the adapter; if no TaskInfoEntity has taskId equal to
		// groupid, or the lookup fails, it stays "".
		String from_user_id = "";
		try {
			TaskInfoEntity taskInfo = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", groupid));
			from_user_id = taskInfo.getFromUserId();
		}catch(Exception e){}
		mGroupChatAdapter = new GroupChatAdapter(this, mGroupChatItemList,sUtil.getUserId(),sUtil.getHeadPhotoUrl(),from_user_id);
		actualListView.setFocusable(true);
		actualListView.setAdapter(mGroupChatAdapter);
		
		plGroupChatList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Utils.hideInputManager(GroupChatAct.this);
				if (Utils.isNotEmpty(chatAddView)) {
					chatAddView.setVisibility(View.GONE);
				}
				if (Utils.isNotEmpty(addFaceToolView)) {
					addFaceToolView.setVisibility(View.GONE);
				}
				
				// Click positions are one ahead of mGroupChatItemList, so position 1 is the first
				// message.
				GroupMessage gMessage = mGroupChatItemList.get(position - 1);
				String currentUrl = gMessage.getFile();
				if(Utils.isNotEmpty(currentUrl)){
				String format = gMessage.getFormat();
				ArrayList<String> urls = new ArrayList<String>();
				// Builds the gallery from every "img" message with a file, in list order, and
				// opens it at the clicked image. With images A, B, C and B clicked, index is 1; if
				// the same file appears twice, the last match wins.
				if (format.equals("img")) {
					int index = 0;
					String baseUrl = "http://" + sUtil.getHost() + ":"
							+ sUtil.getWebPort() + "/";
					for(int i=0;i<mGroupChatItemList.size();i++){
						GroupMessage  temp  =mGroupChatItemList.get(i);
						if(temp.getFormat().equals("img")){
							String url = temp.getFile();
							if(Utils.isNotEmpty(url)){
								  urls.add(baseUrl+url);
								  if(url.equals(currentUrl)){
									  index = urls.size()-1;
								  }
							}
						}
						
					}
					imageBrower(index,urls);
				}
				}
			}
		});
	}
	
	/**
	 * Opens the full-screen pager with the full image URLs and the start index.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Returns the newest pSize messages of the group in display order, each with the sender's name
	 * and photo from CustomerInfo when a row exists. On a database error it returns an empty list
	 * and maxTimestamp keeps its value.
	 */
	public LinkedList<GroupMessage> getChatList() {
		LinkedList<GroupMessage> linkList = new LinkedList<GroupMessage>();
		try {
			
			// Takes the newest pSize rows, newest first. The first row's timestamp becomes the
			// upper bound for paging in GetDataTaskOnDown.
			List<GroupMessage> tempList = db.findAll(Selector
					.from(GroupMessage.class).where("groupid", "=", groupid)
					.orderBy(" timestamp ", true).limit(pSize));
			if(Utils.isNotEmpty(tempList)){
			maxTimestamp = tempList.get(0).getTimestamp();
			for (int i = 0; i < tempList.size(); i++) {
				GroupMessage temp = tempList.get(i);
				CustomerInfo customerInfo = db.findFirst(Selector
						.from(CustomerInfo.class).where("customerId", "=",temp.getSender() ));
				if(Utils.isNotEmpty(customerInfo)){
					String fromUserName = customerInfo.getCustomerName();
					String fromUserHeadPhotoUrl =customerInfo.getHeadPhotoUrl();
					temp.setFromUserName(fromUserName);
					temp.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
				}
				// Rows come newest first, so prepending each one leaves the oldest at the front.
				linkList.addFirst(temp);
			}
			return linkList;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return linkList;
	}

	
	@Override
	protected void onDestroy() {
		// Clears the shared open-group flag set in onCreate.
		PublicWay.setSysVar("currentChatTaskId", "");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
    }

	/**
	 * Builds a display entry from a pushed TextMessage that carries only the sender's name and
	 * photo, appends it, scrolls to the bottom and saves it. If no CustomerInfo matches the
	 * sender, the lookup returns nothing and reading its name throws.
	 */
	public void refreshList(TranObject obj) throws DbException {
		
		TextMessage text = (TextMessage) obj.getObject();
		text.getMesageId();
		text.getMessage();
		text.getCreatetime();
		text.getTaskId();
		String fromUserId = text.getFromUserId();
		CustomerInfo customerInfo = db.findFirst(Selector
				.from(CustomerInfo.class).where("customerId", "=", fromUserId));
		String fromUserName = customerInfo.getCustomerName();
		String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
		GroupMessage entity =new GroupMessage();
		entity.setFromUserName(fromUserName);
		entity.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
		mGroupChatItemList.addLast(entity);
		mGroupChatAdapter.notifyDataSetChanged();
		actualListView.setSelection(actualListView.getCount() - 1);
		db.save(entity);
	}
	
	/**
	 * Formats an unread count as a suffix to homeTitle: 0 or less adds nothing, 5 gives "(5)", and
	 * 150 gives "(99+)".
	 */
	public String getHomeTitle(int newMsgCount) {
		String sTitle ="";
		if (newMsgCount <=0) {
			sTitle = "";
		}else if (newMsgCount < 100) {
			sTitle = "(" + String.valueOf(newMsgCount) + ")";
		}else if (newMsgCount >= 100) {
			 sTitle = "(99+)";
		}
		return homeTitle+sTitle;
	}
	
	/**
	 * Path appended to host and port to form chatUrl; both text and image sends post to it.
	 */
	public static final String SEND_PRIVATE_MESSAGE_API_URL = "/cim/groupmmessage.ered";
	
	@Override
	public void onMessageReceived(com.farsunset.cim.client.model.Message message) {
		super.onMessageReceived(message);
		String type = message.getType();
		// Only type "3" messages for this screen's group are added here; any other message gets
		// only the base class handling.
		if(type.equals("3")){
			String group_id = message.getGroupid();
			if(group_id.equals(groupid)){
				try {
					addNewMessage(message,group_id);
				} catch (DbException e) {}
			}	
		}
	}

	private void addNewMessage(com.farsunset.cim.client.model.Message message,String group_id) throws DbException {
		// The pushed message is converted to a GroupMessage by a JSON round trip. Group id and
		// position are then set through both setter forms, and it is marked read because it
		// arrives while the chat is open.
		String jsonString = JSON.toJSONString(message);
		GroupMessage gm = AliJsonHelper.parseJavaObject(jsonString, GroupMessage.class);
		gm.setGroupid(group_id);
		gm._setGroupid(group_id);
		String messagePosition = message.getMsgposition();
		gm._setMsgposition(messagePosition);
		gm.setMsgStatus("1");
		CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId","=",gm.getSender()));
		if(Utils.isNotEmpty(customerInfo)){
			String fromUserName = customerInfo.getCustomerName();
			String fromUserHeadPhotoUrl = customerInfo.getHeadPhotoUrl();
			gm.setFromUserName(fromUserName);
			gm.setFromUserHeadPhotoUrl(fromUserHeadPhotoUrl);
		}
		mGroupChatItemList.addLast(gm);
		mGroupChatAdapter.notifyDataSetChanged();
		// Follows new messages only when the reader was already at the end. With 22 rows after the
		// add and the last visible position at 20, it scrolls down; if the reader has scrolled up,
		// the view stays where it is.
		int lastVisiblePosition = actualListView.getLastVisiblePosition();
		int count = actualListView.getCount();
		if(lastVisiblePosition==count-2){
			actualListView.setSelection(actualListView.getCount() - 1);
		}
	
	}
	
	private  void sendMessage() throws Exception{
		CharSequence cs = tvChatTaskSendMessage.getText();
		String msg = ParseEmojiMsgUtil.convertToMsg(cs, GroupChatAct.this);
		// The check runs on the converted text, in which emoji are stored as codes. A blank
		// message or one over 255 characters gets a toast and is not saved or sent.
		if ("".equals(msg.trim())) {
			showToask("不能发送空消息");
		}else if(msg.length()>255){
			showToask("内容太长了。");
		} else {
			String  messageId = UUID.randomUUID().toString();
			// Type "3" is the same type that onMessageReceived accepts as a group message.
			GroupMessage groupMessage = new GroupMessage(sender, "", msg, "3");
			groupMessage.setMid(messageId);
			groupMessage.setGroupid(groupid);
			groupMessage._setGroupid(groupid);
			groupMessage.setMsgStatus("1");
			groupMessage.setOwner(sender);
			// The message is saved and shown before the request is sent. A failed or unsuccessful
			// request marks it failed in the database and the list.
			db.save(groupMessage);
			mGroupChatItemList.addLast(groupMessage);
			mGroupChatAdapter.notifyDataSetChanged();
			actualListView.setSelection(actualListView.getCount() - 1);
			tvChatTaskSendMessage.setText("");
			
			String jsonString = JSON.toJSONString(groupMessage);
			// A 5-second timeout with no retry and no caching, so one failed attempt marks the
			// message failed at once.
			HttpUtils hu = new HttpUtils(5000);
			hu.configRequestRetryCount(0);
			hu.configCurrentHttpCacheExpiry(0);
			RequestParams params = new RequestParams();
			// reqCode and groupid go in the query string, and the message goes as JSON in the
			// multipart field "jsonString".
			params.addQueryStringParameter("reqCode","sendMsg");
			params.addQueryStringParameter("groupid",groupid);
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("jsonString", new StringBody(jsonString));
			params.setBodyEntity(mpEntity);
			
			hu.send(HttpRequest.HttpMethod.POST, chatUrl,params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					markSendFailed(groupMessage);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
					    String result = responseInfo.result;
					    JSONObject jo =  new JSONObject(result);
						// A reply without a boolean "success" throws here and is only logged, so
						// the message keeps its normal status.
						Boolean success = jo.getBoolean("success");
						if(success){
						}else{
							markSendFailed(groupMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Sets sendStatus to -1 on the same object held in the list, so the adapter shows it as
	 * failed. Only that column is written back, and a failed write is ignored.
	 */
	private void markSendFailed(GroupMessage gm) {
		gm.setSendStatus(-1);
		mGroupChatAdapter.notifyDataSetChanged();
		try {
			db.update(gm, "sendStatus");
		} catch (Exception e) {}
		showToask("消息发送失败");
	}

	/**
	 * Compresses the image, then saves and shows a message with format "img" and the local path,
	 * at 0 percent upload. It then posts the JSON and the JPEG bytes together, named by the
	 * current time, with a 10-second timeout and no retry. A null item does nothing.
	 */
	private  void sendImageMessage(ImageItem imageItem) throws Exception{
		if(Utils.isNotEmpty(imageItem)){
			Bitmap bm = DHBFileUtils.compByPro(imageItem.getImagePath());
			String  messageId = UUID.randomUUID().toString();
			GroupMessage groupMessage = new GroupMessage(sender, "", "", "3");
			groupMessage.setFormat("img");
			groupMessage.setMid(messageId);
			groupMessage.setMsgStatus("1");
			groupMessage.setGroupid(groupid);
			groupMessage._setGroupid(groupid);
			groupMessage.setOwner(sender);
			groupMessage.setSdPath(imageItem.getImagePath());
			groupMessage.setUploadPercent(0);
			db.save(groupMessage);
			mGroupChatItemList.addLast(groupMessage);
			mGroupChatAdapter.notifyDataSetChanged();
			actualListView.setSelection(actualListView.getCount() - 1);
			
			// Later callbacks update this message itself, wherever it sits in the list by then.
			String jsonString = JSON.toJSONString(groupMessage);
			HttpUtils hu = new HttpUtils(10000);
			hu.configRequestRetryCount(0);
			hu.configCurrentHttpCacheExpiry(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("reqCode","sendMsg");
			params.addQueryStringParameter("groupid",groupid);
			MultipartEntity mpEntity = new MultipartEntity();
			
			mpEntity.addPart("jsonString",new StringBody(jsonString));
			mpEntity.addPart("file1", new ByteArrayBody(DHBFileUtils.bitMapTOByteArray(bm), String.valueOf(System.currentTimeMillis())+".JPEG"));
			params.setBodyEntity(mpEntity);
			hu.send(HttpRequest.HttpMethod.POST, chatUrl,params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("PrivateChat",msg);
					GroupMessage temp = groupMessage;
					// An upload percent of -1 marks a failed upload for the adapter.
					temp.setUploadPercent(-1);
					temp.setSendStatus(-1);
					mGroupChatAdapter.notifyDataSetChanged();
					try {
					db.update(temp, "sendStatus");
					}catch(Exception e){}
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Progress in whole percent: 512 of 2048 bytes gives 25. It is only kept in
					// memory, not saved.
					int percent =(int) (current*100/total);
					GroupMessage temp = groupMessage;
					temp.setUploadPercent(percent);
					mGroupChatAdapter.notifyDataSetChanged();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					GroupMessage temp = null;
					try {
					    String result = responseInfo.result;
					    JSONObject jo =  new JSONObject(result);
						Boolean success = jo.getBoolean("success");
						// The returned file path is stored before success is checked. A missing
						// "success" key throws and is only logged; a missing "file" is stored as "".
						String file = jo.optString("file");
						temp = groupMessage;
						temp.setFile(file);
						db.update(temp, "file");
						if(success){
							
						}else{
							temp.setUploadPercent(-1);
							temp.setSendStatus(-1);
							mGroupChatAdapter.notifyDataSetChanged();
							try {
							db.update(temp, "sendStatus");
							}catch(Exception e){}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class GetDataTaskOnDown extends
			AsyncTask<Void, Void, List<GroupMessage>> {

		/**
		 * Runs the paging query off the main thread. The one-second sleep holds the refresh
		 * indicator on screen before rows appear.
		 */
		@Override
		protected List<GroupMessage> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			List<GroupMessage> tempList = new ArrayList<GroupMessage>();
			try {
				// With pSize 20 and index 1, the offset is 20, so the first pull skips the 20 rows
				// already shown and reads the next 20, newest first.
				int offset = pSize * index;
				tempList = db.findAll(Selector.from(GroupMessage.class)
						.where("groupid", "=", groupid)
						.and(" timestamp ", "<=", maxTimestamp)
						.orderBy(" timestamp ", true).limit(pSize)
						.offset(offset));
				for (int i = 0; i < tempList.size(); i++) {
					GroupMessage t = tempList.get(i);
					CustomerInfo customerInfo = db.findFirst(Selector
							.from(CustomerInfo.class).where("customerId", "=",t.getSender() ));
					if(Utils.isNotEmpty(customerInfo)){
						String fromUserName = customerInfo.getCustomerName();
						String fromUserHeadPhotoUrl =customerInfo.getHeadPhotoUrl();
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
		protected void onPostExecute(List<GroupMessage> tempList) {
			// Prepending the newest-first page one row at a time keeps the list in time order.
			// Selecting the page size keeps the row that was at the top in view.
			int selection = 0;
			if (Utils.isNotEmpty(tempList)) {
				selection = tempList.size();
				for (int i = 0; i < tempList.size(); i++) {
					mGroupChatItemList.addFirst(tempList.get(i));
				}
				index = index + 1;
			}else{
				// An empty page, or a failed query, adds a single type "2" system row saying there
				// are no more messages, placed at position "0".
				if(!isLastVisiable){
					GroupMessage sysMessage = new GroupMessage("system",sender,"没有更多信息了","2");
					sysMessage.setMsgposition("0");
					sysMessage._setMsgposition("0");
					sysMessage.setGroupid(groupid);
					sysMessage._setGroupid(groupid);
					mGroupChatItemList.addFirst(sysMessage);
					isLastVisiable = true;
				}
			}
			mGroupChatAdapter.notifyDataSetChanged();
			plGroupChatList.onRefreshComplete();
			actualListView.setSelection(selection);
			super.onPostExecute(tempList);
		}
	}

	private class GetDataTaskOnUp extends
			AsyncTask<Void, Void, List<TaskInfoEntity>> {

		/**
		 * Returns an empty list, so pulling up only ends the refresh animation.
		 */
		@Override
		protected List<TaskInfoEntity> doInBackground(Void... params) {

			List<TaskInfoEntity> taskList = new ArrayList<TaskInfoEntity>();
			return taskList;
		}

		@Override
		protected void onPostExecute(List<TaskInfoEntity> taskList) {
			mGroupChatAdapter.notifyDataSetChanged();
			plGroupChatList.onRefreshComplete();

			super.onPostExecute(taskList);
		}
	}

	/**
	 * mRunnable scrolls to the last row. It is posted with a 200 ms delay from the touch and panel
	 * handlers.
	 */
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			actualListView.setSelection(actualListView.getCount() - 1);
		}
	};
	
	Handler mShowFaceHandler = new Handler();
	/**
	 * Shows the face panel after the 200 ms delay set by the face button, then schedules the
	 * scroll to the bottom 200 ms later.
	 */
	Runnable mShowFaceRunnable = new Runnable() {
		@Override
		public void run() {
			addFaceToolView.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mRunnable, 200);
		}
	};
	
	View.OnClickListener faceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The helper is built on first use and draws into addFaceToolView.
			if (mFaceHelper == null)
			{
				mFaceHelper = new SelectFaceHelper(GroupChatAct.this, addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			// Second press closes the panel. Otherwise it hides the keyboard and the add panel,
			// then shows the face panel after a delay.
			if (isVisbilityFace)
			{
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
				btnFace.setSelected(false);
			} else
			{
				Utils.hideInputManager(GroupChatAct.this);
				isVisbilityAddView = false;
				chatAddView.setVisibility(View.GONE);
				mShowFaceHandler.postDelayed(mShowFaceRunnable,200);
				isVisbilityFace = true;
				btnFace.setSelected(true);
			}
		}
	};

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener()
	{
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr)
		{
			if (spanEmojiStr != null)
			{
				tvChatTaskSendMessage.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted()
		{
			int selection = tvChatTaskSendMessage.getSelectionStart();
			String text = tvChatTaskSendMessage.getText().toString();
			// At cursor 0 nothing is deleted.
			if (selection > 0)
			{
				// A "]" before the cursor ends an emoji code: everything from its "[" up to the
				// cursor is deleted as one emoji. Otherwise one character is removed.
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0)
				{
					int end = selection;
					tvChatTaskSendMessage.getText().delete(start, end);
					return;
				}
				tvChatTaskSendMessage.getText().delete(selection - 1, selection);
			}
		}
	};
	
	View.OnClickListener chatAddClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Toggles the add panel; opening it hides the keyboard and the face panel and then
			// scrolls to the bottom.
			if (addChatHelper == null)
			{
				addChatHelper = new AddChatHelper(GroupChatAct.this, chatAddView);
			}
			if (isVisbilityAddView)
			{
				isVisbilityAddView = false;
				chatAddView.setVisibility(View.GONE);
			} else
			{
				Utils.hideInputManager(GroupChatAct.this);
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
				btnFace.setSelected(false);
				chatAddView.setVisibility(View.VISIBLE);
				isVisbilityAddView = true;
				mHandler.postDelayed(mRunnable, 200);
			}
		}
	};
	
    @Override
    public void onBackPressed() {
    	// Back first closes an open face panel; only when it is closed does the screen leave.
    	if (isVisbilityFace) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
		}else{
			ActivityCollector.removeActivity(this);
    	super.onBackPressed();
		}
        }
	Handler mSendImageHandler = new Handler();
	Runnable mSendImageRunnable = new Runnable() {
		@Override
		public void run() {
			try{
			// Sends each selected image in order, then clears the shared selection and resets
			// Bimp.max so the next picker starts empty. An exception stops the remaining sends,
			// but the list is still cleared.
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
				sendImageMessage(imageItem);
			}
			}catch(Exception e){}
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
		}
	};
	
	private void chatSettingInit() {
		Intent intent = new Intent(this, GroupChatSettingsAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("homeTitle", "找人帮");
		bundle.putString("windowTitle", "任务详情");
		bundle.putString("groupid", groupid);
		intent.putExtras(bundle);
		startActivityForResult(intent, CHAT_SETTINGS);
		overridePendingTransition(R.animator.slide_right_in, R.animator.slide_left_out);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any images left in Bimp.tempSelectBitmap are sent after 100 ms, whatever the request or
    	// result code.
    	int pictureCount = Bimp.tempSelectBitmap.size();
    	if(pictureCount>0){
    		mSendImageHandler.postDelayed(mSendImageRunnable,100);
    	}
    	
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            
            case CHAT_SETTINGS:
	               // CLEAR_RECORD empties only the list on screen; nothing is deleted from the
	               // database here.
	               Boolean clearRecord = data.getBooleanExtra("CLEAR_RECORD", false);
	               if(clearRecord){
	            	   mGroupChatItemList.clear();
	            	   mGroupChatAdapter.notifyDataSetChanged();
	               }
	               break;
            case TAKE_PICTURE:
            	// The camera's "data" bitmap is saved under a timestamp name, and the path is
            	// built from that same name. The item is queued for the same send runnable.
            	String str = String.valueOf(System.currentTimeMillis());
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                DHBFileUtils.saveBitmap(bm, str);
                String SDPATH = Environment
						.getExternalStorageDirectory() + "/DHB/Photo/"
						+ str + ".JPEG";
                ImageItem takePhoto = new ImageItem();
                takePhoto.setBitmap(bm);
                takePhoto.setImagePath(SDPATH);
                Bimp.tempSelectBitmap.add(takePhoto);
		        mSendImageHandler.postDelayed(mSendImageRunnable,100);
                break;
                
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
