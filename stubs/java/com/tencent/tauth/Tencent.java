/* Stand-in for the Tencent QQ SDK (com.tencent.tauth / com.tencent.open), not served by any registry: written
 * from this app's callers. Nothing is sent anywhere: a share ends in the listener's onCancel. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** QQ is not here: the listener's onCancel is posted on the main looper. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
