package com.king.photo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between screens: the most photos one pick may hold (num) and named variables such
 * as "albumType" (who opened the album) and "currentChatTaskId" (the chat on screen).
 */
public class PublicWay {
	public static int num = 3;
	private static final Map<String, String> sysVars = new HashMap<String, String>();

	public static void setSysVar(String key, String value) {
		sysVars.put(key, value);
	}

	/** The value last set for key, or null. */
	public static String getSysVar(String key) {
		return sysVars.get(key);
	}
}
