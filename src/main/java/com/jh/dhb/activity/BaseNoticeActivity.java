/*
 * Receives Client messages only while the activity is in the foreground: it registers in onResume
 * and unregisters in onPause. Each message received in that window is passed to the subclass's
 * getMessage.
 */
package com.jh.dhb.activity;

import com.jh.dhb.client.Client;
import com.jh.dhb.entity.client.tran.bean.TranObject;

/**
 * 接收任务socket消息的界面的基类：显示期间，收到的消息交给getMessage
 */
public abstract class BaseNoticeActivity extends BaseActivity implements Client.MessageListener {

	@Override
	protected void onResume() {
		super.onResume();
		Client.addMessageListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause means no message reaches getMessage once the screen
		// starts to leave.
		Client.removeMessageListener(this);
		super.onPause();
	}

	@Override
	public void onMessage(TranObject msg) {
		getMessage(msg);
	}

	public abstract void getMessage(TranObject msg);
}
