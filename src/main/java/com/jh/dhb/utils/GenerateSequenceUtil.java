/*
 * Builds IDs from the clock plus one shared counter.
 */
package com.jh.dhb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成按时间递增的编号（任务ID、消息ID）：yyyyMMddHHmmssSSS 加 3 位序号，共 20 位，按字符串比较即按时间先后
 */
public class GenerateSequenceUtil {

	private static int seq = 0;

	public static synchronized String generateSequenceNo() {
		// The counter wraps from 999 back to 0, and synchronized keeps two threads from taking the
		// same value.
		seq = (seq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%03d", seq);
	}
}
