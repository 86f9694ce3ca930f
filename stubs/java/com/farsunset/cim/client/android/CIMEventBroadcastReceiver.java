/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;

/**
 * Receives what CIMPushManager broadcasts: every event comes with the action
 * {@link CIMPushManager#ACTION_MESSAGE_RECEIVED} and is told apart by its extra ("message", "replyBody" or
 * "connected"); a connectivity change goes to onNetworkChanged.
 */
public abstract class CIMEventBroadcastReceiver extends BroadcastReceiver implements CIMEventListener {
	protected Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx;
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			onNetworkChanged(((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		} else if (CIMPushManager.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (intent.hasExtra(CIMPushManager.EXTRA_REPLY)) {
				onReplyReceived((ReplyBody) intent.getSerializableExtra(CIMPushManager.EXTRA_REPLY));
			} else if (intent.hasExtra(CIMPushManager.EXTRA_MESSAGE)) {
				onMessageReceived((Message) intent.getSerializableExtra(CIMPushManager.EXTRA_MESSAGE));
			} else if (intent.hasExtra(CIMPushManager.EXTRA_CONNECTED)) {
				boolean connected = intent.getBooleanExtra(CIMPushManager.EXTRA_CONNECTED, false);
				if (connected) {
					onCIMConnectionSucceed();
				} else {
					onCIMConnectionClosed();
				}
				onConnectionStatus(connected);
			}
		}
	}

	/** True when no activity of this app is started (the user has left it, e.g. with Home). */
	protected boolean isInBackground(Context ctx) {
		return !CIMPushManager.isAppVisible();
	}
}
