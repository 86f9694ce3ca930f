/*
 * One message of a task's group chat, kept in the dhb_chat_task_msg table keyed by messageId, so
 * each id maps to one row. The four-argument constructor covers task, id, text and sender only.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 任务群聊（任务 socket）的消息
 */
@Table(name="dhb_chat_task_msg")
public class ChatTaskMsgEntity {
	@Id(column="messageId")
	private String messageId;	//消息ID（按时间递增）
	private String taskId;	//任务ID
	private String fromUserId;	//发送人ID，"0" 为系统消息
	private String fromUserName;	//发送人昵称
	private String fromUserHeadPhotoUrl;	//发送人头像
	private String message;	//消息内容
	private String createtime;	//发送时间

	public ChatTaskMsgEntity() {
	}

	/** fromUserId 为 "0" 时是居中显示的系统消息 */
	public ChatTaskMsgEntity(String taskId, String messageId, String message, String fromUserId) {
		// fromUserName, fromUserHeadPhotoUrl and createtime stay null until their setters are
		// called.
		this.taskId = taskId;
		this.messageId = messageId;
		this.message = message;
		this.fromUserId = fromUserId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserHeadPhotoUrl() {
		return fromUserHeadPhotoUrl;
	}

	public void setFromUserHeadPhotoUrl(String fromUserHeadPhotoUrl) {
		this.fromUserHeadPhotoUrl = fromUserHeadPhotoUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
