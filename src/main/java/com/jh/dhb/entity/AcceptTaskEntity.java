/*
 * Holds one accepted task record, the task it belongs to and the user who accepted it, stored in
 * the xUtils table dhb_accept_task_info under the acceptId key. The same object can be passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep
 * one shared field order, so adding a field means changing both.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 接受人对接任务类
 */
@Table(name="dhb_accept_task_info")
public class AcceptTaskEntity implements Parcelable{
	/**
	 * acceptId is the primary key column, so a second record with the same acceptId refers to the
	 * same row.
	 */
	@Id(column="acceptId")
	private String acceptId;
	private String taskId;			//任务ID
	private String acceptUserId;	//被呼叫人ID
	private String acceptUserName;	//被呼叫人名字
	private String acceptTime;	//接受时间
	private String finishTime;      //关闭时间
	/**
	 * taskStatus and acceptStatus are plain ints, so a record whose status was never set holds 0.
	 */
	private int taskStatus;     //发布任务状态
	private int acceptStatus;     //接受对接状态
	private String leaveMsg;		//留言内容
	private String headPhotoUrl;
	private String phoneNum;
	
	
	public String getAcceptId() {
		return acceptId;
	}
	public void setAcceptId(String acceptId) {
		this.acceptId = acceptId;
	}
	public String getAcceptUserId() {
		return acceptUserId;
	}
	public void setAcceptUserId(String acceptUserId) {
		this.acceptUserId = acceptUserId;
	}
	public String getAcceptUserName() {
		return acceptUserName;
	}
	public void setAcceptUserName(String acceptUserName) {
		this.acceptUserName = acceptUserName;
	}
	public String getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public String getLeaveMsg() {
		return leaveMsg;
	}
	public void setLeaveMsg(String leaveMsg) {
		this.leaveMsg = leaveMsg;
	}
	public int getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}
	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	/**
	 * Returns the same static CREATOR used by the platform, for callers that need the creator
	 * through a method.
	 */
	public static Parcelable.Creator<AcceptTaskEntity> getCreator() {
		return CREATOR;
	}
	
	public static final Parcelable.Creator<AcceptTaskEntity> CREATOR = new Creator<AcceptTaskEntity>(){

		@Override
		public AcceptTaskEntity createFromParcel(Parcel source) {
			AcceptTaskEntity model = new AcceptTaskEntity();
			model.acceptId = source.readString();
			model.acceptUserId = source.readString();
			model.acceptUserName = source.readString();
			model.acceptTime = source.readString();
			model.finishTime = source.readString();
			model.leaveMsg = source.readString();
			model.taskStatus = source.readInt();
			model.taskId = source.readString();
			model.headPhotoUrl = source.readString();
			model.phoneNum = source.readString();
			model.acceptStatus = source.readInt();
			return model;
		}

		@Override
		public AcceptTaskEntity[] newArray(int size) {
			return new AcceptTaskEntity[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(acceptId);
		dest.writeString(acceptUserId);
		dest.writeString(acceptUserName);
		dest.writeString(acceptTime);
		dest.writeString(finishTime);
		dest.writeString(leaveMsg);
		dest.writeInt(taskStatus);
		dest.writeString(taskId);
		dest.writeString(headPhotoUrl);
		dest.writeString(phoneNum);
		dest.writeInt(acceptStatus);
	}
	/**
	 * acceptStatus is the last value in the parcel, so it has to stay last on both sides.
	 */
	public int getAcceptStatus() {
		return acceptStatus;
	}
	public void setAcceptStatus(int acceptStatus) {
		this.acceptStatus = acceptStatus;
	}
	
	
}
