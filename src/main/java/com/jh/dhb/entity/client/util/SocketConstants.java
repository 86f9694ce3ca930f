/*
 * Gathers string keys, a server host and port, action names, a database file name and integer
 * codes as static constants; the class keeps no state and has no behavior of its own.
 */
package com.jh.dhb.entity.client.util;

/**
 *socket常量类
 */
public class SocketConstants {
	public static final String SAVE_USER = "saveUser";
	public static final String IP_PORT = "ipPort";
	public static final String SERVER_IP = "203.0.113.10";
	public static final int SERVER_PORT = 8888;
	public static final String ACTION = "com.dhb.message";
	public static final String TASKACTION="com.dhb.task.message";
	public static final String BACKKEY_ACTION = "com.dhb.backKey";
	public static final String DBNAME = "qq.db";
	public static final String MSGKEY = "message";
	public static final String TASKMSGKEY = "task.message";
	public static final int REGISTER_FAIL = 0x00;
	public static final int NOTIFY_ID = 2321;

}
