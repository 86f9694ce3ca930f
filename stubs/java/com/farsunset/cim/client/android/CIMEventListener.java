/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.android;

import android.net.NetworkInfo;

import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;

public interface CIMEventListener {
	void onMessageReceived(Message message);
	void onReplyReceived(ReplyBody replyBody);
	void onNetworkChanged(NetworkInfo networkInfo);
	void onCIMConnectionSucceed();
	void onConnectionStatus(boolean status);
	void onCIMConnectionClosed();
}
