/*
 * Application-wide setup. onCreate initializes the image loader with its default configuration and
 * then calls connect. connect reads the saved login settings and, only when a user id is stored
 * and no Client exists yet, registers CIM push with the stored host and fixed port, then creates
 * and starts the task socket Client. disconnect stops the client and clears it so that a later
 * connect builds a new one from the current settings. Both methods are synchronized, so concurrent
 * calls cannot create two clients.
 */
package com.jh.dhb.fragment.base;

import android.app.Application;
import android.app.NotificationManager;

import com.farsunset.cim.client.android.CIMPushManager;
import com.jh.dhb.cim.base.CimConstant;
import com.jh.dhb.client.Client;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序：图片加载、消息推送(CIM)和任务socket的连接
 */
public class DHBApplication extends Application {

	private Client client;
	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		connect();
	}

	/**
	 * 已登录时按登录设置连接消息推送和任务socket；已连接时什么也不做
	 */
	public synchronized void connect() {
		SharePreferenceUtil sUtil = new SharePreferenceUtil(this, "login");
		String userId = sUtil.getUserId();
		// Returns early when not logged in or when a client already exists; a changed host or port
		// is therefore ignored until disconnect clears the client.
		if (Utils.isEmpty(userId) || client != null) {
			return;
		}
		// Push is initialized before setAccount binds the user id to it.
		CIMPushManager.init(this, sUtil.getHost(), CimConstant.CIM_SERVER_PORT);
		CIMPushManager.setAccount(this, userId);
		client = new Client(this, sUtil.getIp(), sUtil.getPort(), userId);
		client.start();
	}

	/**
	 * 退出登录：停止任务socket；下次connect时按新的登录设置重新连接
	 */
	public synchronized void disconnect() {
		if (client != null) {
			client.stop();
			// Clearing the reference lets the guard in connect pass next time.
			client = null;
		}
	}

	public boolean isClientStart() {
		// A client can exist without being started yet, so both checks are needed.
		return client != null && client.isStarted();
	}

	public Client getClient() {
		return client;
	}

	public void setmNotificationManager(NotificationManager mNotificationManager) {
		this.mNotificationManager = mNotificationManager;
	}
}
