/*
 * Records an unread-message count for a task and user in a local xUtils table, one row per integer
 * cId key. activityType, userid, newMsgCount and taskId are stored as columns. The task, status
 * and count fields below are @Transient, so they exist only in memory and come back as 0 when a
 * row is read.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "dhb_task_new_msg_count")
public class TaskNewMsgCountEntity {
    /**
     * cId is the integer primary key, and the four-argument constructor leaves it at 0.
     */
    @Id(column = "cId")
    private int cId;

    private String activityType;  //0：发布，1：接受

    private String userid;

    private int newMsgCount;

    private String taskId;

    /**
     * These three values are not columns, so rows loaded from the table return 0 for each until a
     * caller sets them.
     */
    @Transient
    private int numberOfTask;//接任务数量

    @Transient
    private int taskStatus;//任务状态

    @Transient
    private int acceptStatus;//接受者状态

    /**
     * The database layer creates entities when reading rows, and that needs this no-argument
     * constructor.
     */
    public TaskNewMsgCountEntity(){}

    /**
     * Fills the four stored columns and leaves cId and the transient fields at 0.
     */
    public TaskNewMsgCountEntity(String activityType, String userid, int newMsgCount, String taskId){
        this.activityType = activityType;
        this.userid = userid;
        this.newMsgCount = newMsgCount;
        this.taskId = taskId;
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

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getNumberOfTask() {
        return numberOfTask;
    }

    public void setNumberOfTask(int numberOfTask) {
        this.numberOfTask = numberOfTask;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }
}
