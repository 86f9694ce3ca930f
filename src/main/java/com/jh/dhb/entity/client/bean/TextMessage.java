/*
 * Serializable holder for one text message: a body, a message id, a creation time, a task id and
 * the sender's id, name and head photo, all kept as strings with no checks or parsing.
 */
package com.jh.dhb.entity.client.bean;

import java.io.Serializable;

public class TextMessage implements Serializable {
	/**
	 * Explicit serial version, so serialized copies stay readable across builds as long as field
	 * changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 消息内容 */
	private String message;

	/** 消息id */
	private String mesageId;

	private String createtime;
	private String taskId;

	private String fromUserHeadPhoto;

	private String fromUserName;
	private String fromUserId;

	public TextMessage() {
	}

	/**
	 * Parameter order is taskId, fromUserId, message, createtime, which differs from the field
	 * order; the message id, sender name and head photo stay null.
	 */
	public TextMessage(String taskId, String fromUserId, String message,
			String createtime) {
		super();
		this.message = message;
		this.createtime = createtime;
		this.taskId = taskId;
		this.fromUserId = fromUserId;
	}

	/**
	 * Sets only the body; every other field stays null.
	 */
	public TextMessage(String message) {
		super();
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMesageId() {
		return mesageId;
	}

	public void setMesageId(String mesageId) {
		this.mesageId = mesageId;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getFromUserHeadPhoto() {
		return fromUserHeadPhoto;
	}

	public void setFromUserHeadPhoto(String fromUserHeadPhoto) {
		this.fromUserHeadPhoto = fromUserHeadPhoto;
	}

}
