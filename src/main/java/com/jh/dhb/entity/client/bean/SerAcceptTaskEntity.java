/*
 * Payload for a task accept or abandon message, carried as the object of a TranObject over the
 * task socket. It records which task was accepted and by whom.
 */
package com.jh.dhb.entity.client.bean;

import java.io.Serializable;

/**
 * socket 消息：接受任务 / 放弃任务
 */
public class SerAcceptTaskEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a stream written by the other end readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String taskId;	//任务ID
	private String acceptUserId;	//接任务人ID
	private String acceptUserName;	//接任务人昵称

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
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
}
