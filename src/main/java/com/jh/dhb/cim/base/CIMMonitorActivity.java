package com.jh.dhb.cim.base;

import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.farsunset.cim.client.android.CIMEventListener;
import com.farsunset.cim.client.android.CIMListenerManager;
import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;

/**
 * Base of the chat screens (a FragmentActivity like BaseActivity): while shown (onResume to onPause) it is
 * registered with CIMListenerManager, so the CIM receiver hands it every push event. The callbacks do nothing
 * here; the screens override what they use.
 */
public class CIMMonitorActivity extends FragmentActivity implements CIMEventListener {

	@Override
	protected void onResume() {
		super.onResume();
		CIMListenerManager.registerMessageListener(this);
	}

	@Override
	protected void onPause() {
		CIMListenerManager.removeMessageListener(this);
		super.onPause();
	}

	public void showToask(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMessageReceived(Message message) {
	}

	@Override
	public void onReplyReceived(ReplyBody replyBody) {
	}

	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
	}

	@Override
	public void onCIMConnectionSucceed() {
	}

	@Override
	public void onConnectionStatus(boolean status) {
	}

	@Override
	public void onCIMConnectionClosed() {
	}
}
