/* Stand-in for the Tencent QQ SDK (com.tencent.tauth / com.tencent.open), not served by any registry: written
 * from this app's callers. Nothing is sent anywhere: a share ends in the listener's onCancel. */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
