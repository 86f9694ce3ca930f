package com.jh.dhb.entity.client.tran.bean;

/**
 * 传输对象的type
 */
public enum TranObjectType {
	/** 注册,登陆,退出,消息,文件 */
	REGISTER, LOGIN, RELOGIN, LOGOUT, FRIENDLOGIN, FRIENDLOGOUT, MESSAGE, UNCONNECTED, FILE, REFRESH, ACCEPTTASK, GIVEUPTASK, REWARDTASK
}
