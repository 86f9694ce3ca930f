/*
 * Describes one chat group: its name, type, creator, image, group link and the newest message with
 * its time and receiver. Rows live in the xUtils table dhb_chatings_info keyed by chatingId. The
 * object can also be passed between Android components as a Parcelable. The unread count
 * newMsgCount is kept only in memory: it is neither stored nor written to the parcel.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 聊天组信息
 */

@Table(name="dhb_chatings_info")
public class ChatingsInfo implements Parcelable{

	private String chatingName;	//组名
	private int chatingType;	//聊天组类型
	private String createUserId;	//创建人ID
	/**
	 * chatingId is the primary key column, even though it is declared after the name, type and
	 * creator fields.
	 */
	@Id(column="chatingId")
	private String chatingId;//聊天组ID
	private String createTime;	//创建时间
	private String imageUrl;	//组图片地址
	private String groupId;//群组ID
	private String lastMsg;	//最新消息
	private String lastMsgTime;//最后消息时间
	private String receiver;	//最新消息的接受人userId
	
	@Transient
	private int newMsgCount;//新消息数量
	
	/**
	 * The no-argument constructor is the one CREATOR uses before it fills each field from the
	 * parcel.
	 */
	public ChatingsInfo(){
	}
	/**
	 * Sets only the name, type and creator; chatingId and the other fields stay null until their
	 * setters are called.
	 */
	public ChatingsInfo(String chatingName,int chatingType,String createUserId){
		this.chatingName = chatingName;
		this.chatingType = chatingType;
		this.createUserId = createUserId;
	}
	public String getChatingId() {
		return chatingId;
	}

	public void setChatingId(String chatingId) {
		this.chatingId = chatingId;
	}

	public String getChatingName() {
		return chatingName;
	}

	public void setChatingName(String chatingName) {
		this.chatingName = chatingName;
	}

	public int getChatingType() {
		return chatingType;
	}

	public void setChatingType(int chatingType) {
		this.chatingType = chatingType;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chatingId);
		dest.writeString(chatingName);
		dest.writeInt(chatingType);
		dest.writeString(createUserId);
		dest.writeString(createTime);
		dest.writeString(imageUrl);
		dest.writeString(groupId);
		dest.writeString(lastMsg);
		dest.writeString(lastMsgTime);
		dest.writeString(receiver);
	}
	public static final Parcelable.Creator<ChatingsInfo> CREATOR = new Creator<ChatingsInfo>(){

		@Override
		public ChatingsInfo createFromParcel(Parcel source) {
			ChatingsInfo model = new ChatingsInfo();
			model.chatingId = source.readString();
			model.chatingName = source.readString();
			model.chatingType = source.readInt();
			model.createUserId = source.readString();
			model.createTime = source.readString();
			model.imageUrl = source.readString();
			model.groupId = source.readString();
			model.lastMsg = source.readString();
			model.lastMsgTime = source.readString();
			model.receiver = source.readString();
			return model;
		}

		@Override
		public ChatingsInfo[] newArray(int size) {
			return new ChatingsInfo[size];
		}
		
	};
	
	
}
