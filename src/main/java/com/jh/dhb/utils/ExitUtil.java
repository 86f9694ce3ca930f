package com.jh.dhb.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 退出：关闭记录的全部界面和当前界面
 */
public class ExitUtil {

	private Context context;

	public ExitUtil(Context context) {
		this.context = context;
	}

	public void exit() {
		ActivityCollector.finishAll();
		ActivityCollector.removeAll();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
