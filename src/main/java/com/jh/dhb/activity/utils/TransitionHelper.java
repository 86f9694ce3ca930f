/*
 * Toggles whether one view, by id, takes part in an activity's enter transition; below Lollipop,
 * or when the window has no enter transition, it does nothing.
 */
package com.jh.dhb.activity.utils;

import android.app.Activity;
import android.os.Build;

/**
 * 界面过渡动画的工具类
 */
public class TransitionHelper {

	/**
	 * 进入过渡动画中排除(或加入)某个视图
	 */
	public static void excludeEnterTarget(Activity activity, int targetId, boolean exclude) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& activity.getWindow().getEnterTransition() != null) {
			activity.getWindow().getEnterTransition().excludeTarget(targetId, exclude);
		}
	}
}
