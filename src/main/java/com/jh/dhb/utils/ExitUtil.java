/*
 * Closes every activity held in ActivityCollector, then the caller's own activity, then stops the
 * application's connection.
 */
package com.jh.dhb.utils;

import android.app.Activity;
import android.content.Context;

import com.jh.dhb.fragment.base.DHBApplication;

/**
 * 退出：关闭记录的全部界面(主界面在内)和当前界面，停止任务socket
 */
public class ExitUtil {

	private Context context;

	public ExitUtil(Context context) {
		this.context = context;
	}

	public void exit() {
		for (Activity activity : ActivityCollector.activities) {
			activity.finish();
		}
		ActivityCollector.removeAll();
		// An application context finishes nothing here, but its getApplicationContext must still
		// be a DHBApplication or the cast fails.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		((DHBApplication) context.getApplicationContext()).disconnect();
	}
}
