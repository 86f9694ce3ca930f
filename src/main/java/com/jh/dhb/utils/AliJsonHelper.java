/*
 * One-call wrapper over fastjson's parseObject that maps a JSON string onto a new instance of the
 * given class through its setters.
 */
package com.jh.dhb.utils;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 解析：JSON 的键与类的属性（标准 getter/setter）同名
 */
public class AliJsonHelper {

	public static <T> T parseJavaObject(String jsonStr, Class<T> clazz) {
		return JSON.parseObject(jsonStr, clazz);
	}
}
