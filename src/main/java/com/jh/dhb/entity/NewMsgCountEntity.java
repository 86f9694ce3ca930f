/*
 * Keeps a per-user count of new messages for one activity type in the xUtils table
 * dhb_new_msg_count, keyed by the int cId. It is not Parcelable and is used only for database
 * rows.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="dhb_new_msg_count")
public class NewMsgCountEntity {

	/**
	 * cId is an int primary key; the three-argument constructor does not set it, so a new object
	 * holds 0 until setcId is called.
	 */
	@Id(column="cId")
	private int cId;
	private String activityType;
	private String userid;//此ID为用户自己的ID
	private int newMsgCount;//新消息总数
	public NewMsgCountEntity(){
	}
	/**
	 * Sets the activity type, the user's own ID and the total count; cId is left at its default of
	 * 0.
	 */
	public NewMsgCountEntity(String activityType,String userid,int newMsgCount){
		this.activityType = activityType;
		this.userid = userid;
		this.newMsgCount = newMsgCount;
	}
	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public String getActivityType() {
		return activityType;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getNewMsgCount() {
		return newMsgCount;
	}
	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
	
	
	
	
	
}
