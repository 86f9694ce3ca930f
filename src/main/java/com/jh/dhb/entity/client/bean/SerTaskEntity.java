/*
 * Payload for a task reward message, naming the task and the user who published it; it travels
 * inside a TranObject.
 */
package com.jh.dhb.entity.client.bean;

import java.io.Serializable;

/**
 * socket 消息：打赏任务
 */
public class SerTaskEntity implements Serializable {
	/**
	 * The fixed version id keeps serialized copies compatible across builds while the fields
	 * match.
	 */
	private static final long serialVersionUID = 1L;
	private String taskId;	//任务ID
	private String fromUserId;	//任务发布人ID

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
}
