/*
 * Receives events from the CIM client library as a broadcast receiver and passes each one to the
 * listeners held by CIMListenerManager. For a chat message, onMessageReceived runs saveMessage,
 * then the listeners, then showNotify. saveMessage and showNotify both read the "login"
 * preferences (isStart flag, userId) and the DHBDbUtils database. showNotify looks up the sender's
 * name, builds a PendingIntent that opens the private or group chat screen, and posts the
 * notification. The NotificationManager it uses is kept in a field and also handed to
 * DHBApplication.
 */
package com.jh.dhb.cim.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.farsunset.cim.client.android.CIMEventBroadcastReceiver;
import com.farsunset.cim.client.android.CIMEventListener;
import com.farsunset.cim.client.android.CIMListenerManager;
import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.cim.base.CimConstant;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.utils.MediaUtil;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.chatutil.ChatUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Forwards every CIM event to all registered listeners in list order. Incoming chat messages are
 * stored first and also raise a notification while the app is in the background.
 */
public final class CustomCIMMessageReceiver extends CIMEventBroadcastReceiver
{
	/**
	 * Written only by showNotify, which fetches the system service again on every call.
	 */
	private NotificationManager notificationManager;

	@Override
	public void onMessageReceived(Message message)
	{
		// The message is stored first, so the listeners' screens read it from the database. A storage
		// failure is only logged and cannot keep the message from them.
		String type= message.getType();
		// The message type must be non-null, since it is read here before any listener is called.
		if(!(type.startsWith("9"))){
			try{
				saveMessage(context, message);
			}catch(Exception e){
				Log.d("customerCimMessageReceiver","保存消息出错");
			}
		}
		// The list size is read again on each pass, and there is no catch here, so an exception
		// thrown by one listener stops delivery to the listeners after it.
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) {
			Log.i(getClass().getSimpleName(),"########################"+ ((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).getClass().getName() +".onMessageReceived################");
			((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onMessageReceived(message);
		}
        //类型以9开头的状态消息只分发给监听者，不保存也不发送通知
        if(!(type.startsWith("9")) && isInBackground(context)){
            // Notification errors are only logged, so one bad message does not break the broadcast.
            try{
                showNotify(context, message);
            }catch(Exception e){
                Log.d("customerCimMessageReceiver","通知出错");
            }
        }
	}

	/**
	 * Like the other connection events below, this only forwards the event: nothing is stored or
	 * notified.
	 */
	@Override
	public void onNetworkChanged(NetworkInfo info)
	{
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++){
			((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onNetworkChanged(info);
		}
	}

	@Override
	public void onReplyReceived(ReplyBody replyBody)
	{
		for (int i = 0; i < CIMListenerManager.getCIMListeners().size(); i++) 
		{
			((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onReplyReceived(replyBody);
		}
	}

    /**
     * While the app is started (isStart), every chat message gets its chat row and is stored, and an
     * unknown sender is looked up on the server (ChatUtil.checkCustomer).
     */
    private void saveMessage(Context context, Message message) throws DbException {
        // The "login" preferences supply the isStart flag and the current userId that keys the
        // stored chat rows.
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context,"login");
        if (preferenceUtil.getIsStart()) {
            DbUtils dbUtils = DHBDbUtils.getDb(context);
            // The chat row is created first and the message saved after it, both under the current
            // userId; the sender check comes last.
            ChatUtil.createChat(message.getType(), message.getSender(), message.getGroupid(), dbUtils, preferenceUtil.getUserId());
            ChatUtil.saveMessageToDb(message, dbUtils, preferenceUtil.getUserId());
            // The server address comes from the server_url string resource, not from
            // CimConstant.SERVER_URL.
            ChatUtil.checkCustomer(message.getSender(), context.getString(R.string.server_url), dbUtils);
        }
    }

    private void showNotify(Context context, Message message) throws DbException {
        DbUtils dbUtils = DHBDbUtils.getDb(context);
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(context,"login");
		String format = message.getFormat();
		String messageContent = null;
		// A message with format "img" shows "[图片]". Any other format, or an empty one, shows the
		// content passed through Utils.trimString with a limit of 10.
		if(Utils.isNotEmpty(format)&&format.equals(CimConstant.MessageFormat.FORMAT_IMAGE)){
			messageContent = "[图片]";
		}else {
			messageContent = Utils.trimString(message.getContent(),10);
		}
        Boolean isStart = preferenceUtil.getIsStart();
        // Sound and vibration play only while the isStart flag is set. Otherwise only the
        // notification is posted.
        if (isStart) {
            MediaUtil.makeVoice(context);
            long[] vibrate = {100, 300, 100, 300};
            MediaUtil.Vibrate(context, vibrate, false);
        }
        // The manager is stored on the application object as well as in the field.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DHBApplication dhbapp = (DHBApplication) context.getApplicationContext();
        dhbapp.setmNotificationManager(notificationManager);
        // The PendingIntent is built before the sender's name is looked up, so its lookups run
        // even when the name turns out to be missing.
        PendingIntent pendingIntent = getPendingIntent(context,message,dbUtils,preferenceUtil);
        String sender = message.getSender();
        // The sender is first matched as a friend. A remark name is used if present, otherwise the
        // friend name. Failing a friend match, the customer name is used. With neither row found,
        // the title stays null.
        FriendEntity chatFrined = dbUtils.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", sender));
        String senderName = null;
        if (Utils.isNotEmpty(chatFrined)) {
            senderName = Utils.isEmpty(chatFrined.getRemarkName()) ?  chatFrined.getFriendName() : chatFrined.getRemarkName();
        } else {
            CustomerInfo customerInfo = dbUtils.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", sender));
            if (Utils.isNotEmpty(customerInfo)) {
                senderName = customerInfo.getCustomerName();
            }
        }
        // The sender's name is the title and the message the text. The notification is removed once
        // the user taps it.
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
                .setTicker(messageContent).setWhen(message.getTimestamp()).setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setContentTitle(senderName).setContentText(messageContent).build();
        // The id is the fixed CimConstant.NOTIFY_ID, so only the newest message's notification
        // stays visible.
        notificationManager.notify(CimConstant.NOTIFY_ID, notification);
    }


    /**
     * Type "0" opens PrivateChatAct with the chat row whose receiver is the sender. Type "3" opens
     * GroupChatAct with the chat row for the message's groupId. Both rows must also belong to the
     * current userId.
     */
    private PendingIntent getPendingIntent(Context context, Message message, DbUtils dbUtils, SharePreferenceUtil preferenceUtil) throws DbException {Intent intent = null;
		String sender = message.getSender();
		String type = message.getType();
		String groupid = message.getGroupid();
		if(CimConstant.MessageType.TYPE_CTOC.equals(type)){
			// findFirst gives null when no row matches, and that null is then put into the bundle
			// as "chatingInfo".
			ChatingsInfo chatingsInfo = dbUtils.findFirst(Selector.from(ChatingsInfo.class).where("receiver", "=", sender).and("createUserId", "=", preferenceUtil.getUserId()));
			intent = new Intent(context,PrivateChatAct.class);
			Bundle bundle=new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putInt("newMsgCount",11);
			bundle.putParcelable("chatingInfo", chatingsInfo);
			intent.putExtras(bundle);
		}
		if(CimConstant.MessageType.TYPE_GROUP.equals(type)){
			ChatingsInfo chatingsInfo = dbUtils.findFirst(Selector.from(ChatingsInfo.class).where("groupId", "=", groupid).and("createUserId", "=", preferenceUtil.getUserId()));
			intent = new Intent(context,GroupChatAct.class);
			Bundle bundle=new Bundle();
			bundle.putString("homeTitle", "找人帮");
			bundle.putInt("newMsgCount",0);
			bundle.putParcelable("chatingInfo", chatingsInfo);
			intent.putExtras(bundle);
		}

		// Request code 1 with FLAG_UPDATE_CURRENT means a later message for the same activity
		// replaces the extras of the earlier pending intent instead of creating a second one.
		PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// PendingIntent.getActivity():一个用于Activity跳转的特殊PendingIntent
		return pendingIntent;
	}

	@Override
	public void onCIMConnectionSucceed() {
		for(int i=0;i<CIMListenerManager.getCIMListeners().size();i++){
			((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onCIMConnectionSucceed();
		}
	}

	/**
	 * Passes the connection status flag to each listener unchanged.
	 */
	@Override
	public void onConnectionStatus(boolean status) {
		for(int i=0;i<CIMListenerManager.getCIMListeners().size();i++){
			((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onConnectionStatus(status);
		}
	}

    @Override
    public void onCIMConnectionClosed() {
        for(int i=0;i<CIMListenerManager.getCIMListeners().size();i++){
            ((CIMEventListener) CIMListenerManager.getCIMListeners().get(i)).onCIMConnectionClosed();
        }
    }


}
