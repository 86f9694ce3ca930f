package com.king.photo.util;

import android.content.Context;

/** Keeps the application context for the photo picker; the screens that use it call init first. */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
