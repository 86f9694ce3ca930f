/*
 * Defines three fixed type values for classifying how the activity is started.
 */
package com.jh.dhb.entity.client.tran.bean;

/**
 * 启动我的activity的type分类
 */
public enum ActivityType {
	BBRFRAGMENT, ZRBFRAGMENT, WODEFRAGMENT
}
