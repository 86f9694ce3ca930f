/*
 * Static registry of open activities. addActivity skips duplicates, and removeActivity and
 * removeAll take entries out. finishAll finishes every recorded activity that is not already
 * finishing and is not MainActivity, but leaves the list itself unchanged.
 */
package com.jh.dhb.utils;

import android.app.Activity;

import com.jh.dhb.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，便于一次全部关闭
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭记录的全部 Activity，主界面除外：关闭后回到主界面（记录保留，由 removeActivity/removeAll 清除） */
	public static void finishAll() {
		// The loop runs over a copy, so removeActivity calls made while activities finish cannot
		// disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing() && !(activity instanceof MainActivity)) {
				activity.finish();
			}
		}
	}

	public static void removeAll() {
		activities.clear();
	}
}
