/*
 * Returns a spinner dialog that is not yet shown; the caller shows it and dismisses it around a
 * request.
 */
package com.jh.dhb.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求服务器时显示的等待框
 */
public class DialogFactory {

	/** 转圈的等待框，msg 为空时显示 "加载中..." */
	public static Dialog creatRequestDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A message of only spaces is not empty to isEmpty, so it is shown as given.
		dialog.setMessage(Utils.isEmpty(msg) ? "加载中..." : msg);
		return dialog;
	}
}
