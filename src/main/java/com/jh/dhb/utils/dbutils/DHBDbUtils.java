package com.jh.dhb.utils.dbutils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 整个应用共用一个数据库文件 dhb.db
 */
public class DHBDbUtils {

	private static final String DB_NAME = "dhb.db";

	/** 应用的 DbUtils（DbUtils.create 对同一个库名和 Application 返回同一个对象） */
	public static DbUtils getDb(Context context) {
		return DbUtils.create(context, DB_NAME);
	}
}
