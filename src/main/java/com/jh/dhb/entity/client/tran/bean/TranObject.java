/*
 * Envelope sent over the task socket with Java object serialization. The constructor sets only the
 * message type; sender, receivers, task id, message id, screen type, publisher and payload are all
 * filled through setters afterwards. Writing an envelope succeeds only if the payload T is itself
 * Serializable, as the payload classes in this package are.
 */
package com.jh.dhb.entity.client.tran.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务 socket 上传输的对象（对象流序列化），object 是 TextMessage、SerAcceptTaskEntity 或 SerTaskEntity
 */
public class TranObject<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private TranObjectType type;	//消息类型
	/**
	 * User ids here are ints, while publishTaskUserId and groupId are strings; a sender that was
	 * never set reads as 0.
	 */
	private int fromUser;	//发送人ID
	private int toUser;	//接收人ID
	/**
	 * A list of receivers for sending to several users, kept alongside the single toUser.
	 */
	private List<Integer> toUserList;	//接收人ID列表
	private String groupId;	//任务ID
	private String messageId;	//消息ID
	private ActivityType activityType;	//接收方界面的类型（找人帮/帮别人）
	private String publishTaskUserId;	//任务发布人ID
	/**
	 * The generic payload is erased at runtime, so the receiver has to cast it according to type.
	 */
	private T object;	//消息内容

	public TranObject(TranObjectType type) {
		this.type = type;
	}

	public TranObjectType getType() {
		return type;
	}

	public void setType(TranObjectType type) {
		this.type = type;
	}

	public int getFromUser() {
		return fromUser;
	}

	public void setFromUser(int fromUser) {
		this.fromUser = fromUser;
	}

	public int getToUser() {
		return toUser;
	}

	public void setToUser(int toUser) {
		this.toUser = toUser;
	}

	public List<Integer> getToUserList() {
		return toUserList;
	}

	public void setToUserList(List<Integer> toUserList) {
		this.toUserList = toUserList;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public String getPublishTaskUserId() {
		return publishTaskUserId;
	}

	public void setPublishTaskUserId(String publishTaskUserId) {
		this.publishTaskUserId = publishTaskUserId;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
