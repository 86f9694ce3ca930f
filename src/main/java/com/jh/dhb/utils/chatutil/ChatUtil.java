/*
 * Saves incoming chat messages, adds entries for them to the home chat list, and fills in customer
 * records for unknown senders. Message type "0" is a one-to-one chat keyed by sender, and type "3"
 * is a group chat keyed by group id. saveMessageToDb and createChat each branch on those two
 * values and do nothing for any other type. checkCustomer checks the local CustomerInfo and
 * FriendEntity tables; only when both lack the sender does it post a GetCustomerRunnable to a
 * shared Handler, which fetches the customer over HTTP and saves it. beginChat refreshes the
 * friend and customer rows and hands back an unsaved ChatingsInfo.
 */
package com.jh.dhb.utils.chatutil;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.farsunset.cim.client.model.Message;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.AliJsonHelper;
import com.jh.dhb.utils.JsonHelper;
import com.jh.dhb.utils.Utils;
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

import java.util.UUID;

import org.json.JSONObject;

public class ChatUtil {
	
	/**
	 * Built when the class is initialised, so it posts to the Looper of whichever thread first
	 * loads ChatUtil, and every checkCustomer call shares it.
	 */
	static Handler mGetCustomerHandler = new Handler();
	
	/** 保存message 到数据库 */
	public static void saveMessageToDb(Message message, DbUtils db, String userId) throws DbException {
	String type = message.getType();
	String position = message.getMsgposition();
	// The entity saved below is parsed from this JSON form of the message; position, group id,
	// status and owner are then set on it explicitly.
	String json = JSON.toJSONString(message);
	// A message is marked read ("1") only when the chat now open, held in the "currentChatTaskId"
	// system variable, matches its sender (type "0") or group (type "3"); otherwise it stays
	// unread ("0").
	String msgStatus = "0";
	String currentChatTaskId = PublicWay.getSysVar("currentChatTaskId");
		if (type.equals("0")) {//平台对话消息，定义为 0
			String sender = message.getSender();//这里 是 客户或业务员的id
			if(Utils.isNotEmpty(currentChatTaskId) && currentChatTaskId.equals(sender)) {
				msgStatus = "1";
			} else {
				msgStatus = "0";
			}
			CtocMessage msg = AliJsonHelper.parseJavaObject(json, CtocMessage.class);
			msg.setMsgStatus(msgStatus);
			msg.setOwner(userId);
			msg._setMsgposition(position);
			db.save(msg);
		}
		if (type.equals("3")) {//消息群的类型定义为 3
			String group_id = message.getGroupid();//接收消息群的 id
			// An empty group id saves nothing and only logs an error.
			if(Utils.isNotEmpty(group_id)) {
				if(Utils.isNotEmpty(currentChatTaskId) && currentChatTaskId.equals(group_id)) {
					msgStatus = "1";
				} else {
					msgStatus = "0";
				}
				
				GroupMessage msg = AliJsonHelper.parseJavaObject(json, GroupMessage.class);
				msg._setGroupid(group_id);
				msg.setMsgStatus(msgStatus);
				msg._setMsgposition(position);
				msg.setOwner(userId);
				db.save(msg);
			} else {
				Log.e("ChatUtil", "消息群Id 为空");
			}
		}
	}
	
	/** 新建最后一条聊天对话在 首页聊天列表显示 */
	public static void createChat(String type, String sender, String groupid, DbUtils db, String userId) throws DbException {
		// 发送人 和 群聊Id 都为空
		if (Utils.isEmpty(sender) && Utils.isEmpty(groupid)) {
			// At least one key is needed, because type "0" looks the chat up by sender and type
			// "3" by group id.
			throw new IllegalArgumentException("发送人   和 群聊id  不能同时为空");
		}
		if (type.equals("0")) {//平台对话消息，定义为 0
			// An entry is created only once per owner and receiver, so repeated messages from the
			// same sender add no new list rows.
			ChatingsInfo temp = db.findFirst(Selector.from(ChatingsInfo.class).where("createUserId", "=", userId).and("receiver", "=", sender));
			if (Utils.isEmpty(temp)) {
				String chatingName = "";
				// The title is the friend's remark name, else the friend's name, else "陌生人" for a
				// sender who is not a friend.
				FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", sender));
				if(Utils.isNotEmpty(friendEntity)) {
					if(Utils.isEmpty(friendEntity.getRemarkName())) {
						chatingName = friendEntity.getFriendName();
					} else {
						chatingName = friendEntity.getRemarkName();
					}
				} else {
					chatingName = "陌生人";
				}
				ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1, userId);
				// One-to-one entries get a random id, while group entries below reuse the group id
				// as their chatingId.
				String chatingId = UUID.randomUUID().toString();
				chatingInfo.setChatingId(chatingId);
				chatingInfo.setReceiver(sender);
				db.save(chatingInfo);
			}
		} 
		if (type.equals("3")) {//消息群的类型 定义为 3
			ChatingsInfo temp = db.findFirst(Selector.from(ChatingsInfo.class).where("createUserId", "=", userId).and("groupId", "=", groupid));//查找chatings 是否存在
			if (Utils.isEmpty(temp)) {
				String chatingName = "";
				String fromUserid = "";
				int _type = 2;
				// The group id doubles as a task id: the task's detail becomes the title. The list
				// type is 3 when the current user created the task, and 2 when someone else did or
				// the task is unknown.
				TaskInfoEntity taskEntity = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", groupid));
				if(Utils.isNotEmpty(taskEntity)) {
					chatingName = taskEntity.getTaskdetail();
					fromUserid = taskEntity.getFromUserId();
					if(fromUserid.equals(userId)) {
						_type = 3;
					}
				} else {
					chatingName = "未知任务群";
				}
				ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, _type, userId);
				chatingInfo.setChatingId(groupid);
				chatingInfo.setGroupId(groupid);
				db.save(chatingInfo);
			}
		} 
	}
	
	/** 检查是否 第一次聊天 */
	public static void checkCustomer(String sender,
			String baseUrl, DbUtils db) throws DbException {
		// Nothing is requested when the sender is already a stored customer or a friend.
		CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", sender));
		if (Utils.isEmpty(customerInfo)) {
			FriendEntity friendEntity = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", sender));
			if(Utils.isEmpty(friendEntity)) {//好友里面也不存在
				//通过 Handler 去服务器请求 客户数据
				Runnable mGetCustomerRunnable = new GetCustomerRunnable(sender, baseUrl, db);
				// The fetch is posted, and the request itself is asynchronous, so the record is
				// saved some time after this returns; a failed request saves nothing, and a later
				// call will try again.
				mGetCustomerHandler.post(mGetCustomerRunnable);
			}
		}
	}

	/**
	 * Carries the arguments of one checkCustomer call over to the Handler's thread.
	 */
	private static class GetCustomerRunnable implements Runnable {
		private String customerId;
		private String baseUrl;
		private DbUtils db;
		public GetCustomerRunnable(String customerId,
				String baseUrl, DbUtils db) {
			this.customerId = customerId;
			this.baseUrl = baseUrl;
			this.db = db;
		}
		@Override
		public void run() {
			_getCustomerInfo(customerId, baseUrl, db);
		}
		
	}
	
	/** 数据库里面找不到现在的客户，就去请求客户的最新信息 */
	private static void _getCustomerInfo(String customerId, String baseUrl, final DbUtils db) {

		// Connection timeout of 5000 ms; identical GETs may be answered from the HTTP cache for
		// 1000 ms.
		HttpUtils hu = new HttpUtils(5000);
		hu.configCurrentHttpCacheExpiry(1000);
		RequestParams httpParams = new RequestParams();
		httpParams.addQueryStringParameter("reqCode", "getCustomerInfo");
		httpParams.addQueryStringParameter("userId", customerId);
		String url = baseUrl + "/mobile/wode.ered";
		hu.send(HttpRequest.HttpMethod.GET, url, httpParams,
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
							// A non-JSON body or a missing "success" key throws and is only
							// logged, as is a failed save; when "success" is false nothing is
							// stored.
							Boolean success = jo.getBoolean("success");
							if (success) {
								CustomerInfo customerInfo = JsonHelper.getCustomerInfoByJson(jo);
								db.save(customerInfo);//保存服务器获取的Customer 信息
							}
						} catch (Exception e) {
							Log.e("ChatUtil", String.valueOf(e.getMessage()));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						 
					}
				});
	}

	/**
	 * 和客户聊天
	 * @param receiver
	 * @param chatingName
	 * @param imageUrl
	 * @param db
	 * @param createUserId
	 * @throws DbException
	 */
	public static ChatingsInfo beginChat(String receiver, String chatingName,
			String imageUrl, DbUtils db, String createUserId) throws DbException {
		// Both lookups use receiver as the key, one in the friend table and one in the customer
		// table.
		FriendEntity friendEntity = db.findFirst(Selector
				.from(FriendEntity.class).where("friendUserId", "=", receiver));//好友列表
		CustomerInfo customerInfo = db.findFirst(Selector
				.from(CustomerInfo.class).where("customerId", "=", receiver));//聊天客户列表
		// For a friend, the stored remark or friend name replaces the passed chatingName, and that
		// name is also what the customer row gets below.
		if(Utils.isNotEmpty(friendEntity)) {
			if(Utils.isEmpty(friendEntity.getRemarkName())) {
				chatingName = friendEntity.getFriendName();
			} else {
				chatingName = friendEntity.getRemarkName();
			}
			// The passed imageUrl overwrites the friend's head photo; only that column is written.
			friendEntity.setHeadPhotoUrl(imageUrl);
			db.update(friendEntity, "headPhotoUrl");//更新头像刷新
		}
		if (Utils.isNotEmpty(customerInfo)) {
			customerInfo.setCustomerName(chatingName);
			customerInfo.setHeadPhotoUrl(imageUrl);
			db.update(customerInfo, "customerName", "headPhotoUrl");//更新客户名称和 头像
		} else {
			// Creates a customer row for a receiver seen for the first time.
			CustomerInfo cInfo = new CustomerInfo(receiver, chatingName,
					imageUrl);
			db.save(cInfo);//新增对话客户
		}
		// Uses list type 1, as createChat does for one-to-one entries. No chatingId is set and the
		// entry is not saved here, so storing it is up to the caller.
		ChatingsInfo chatingInfo = new ChatingsInfo(chatingName, 1, createUserId);
		chatingInfo.setImageUrl(imageUrl);
		chatingInfo.setReceiver(receiver);
		chatingInfo.setCreateTime(Utils.getCurrentTime());
		return chatingInfo;
	}
}
