/*
 * Static helpers over the local xUtils database. Callers pass in the DbUtils, and DbException is
 * passed up to them. The helpers list a task's images, resolve a chat partner's display name and
 * photo, and update a stored task's status columns.
 */
package com.jh.dhb.utils;

import android.content.Context;

import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库里任务、图片、客户的常用查询
 */
public class DHBUtils {

	/** 任务的图片（本地表），没有时返回空 list */
	public static ArrayList<ImageInfo> getImageInfoList(Context context, String taskId, DbUtils db) throws DbException {
		// A new list is returned in every case, so callers get an empty list rather than null when
		// the task has no images.
		ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
		List<ImageInfo> temp = db.findAll(Selector.from(ImageInfo.class).where("iTaskId", "=", taskId));
		if (Utils.isNotEmpty(temp)) {
			imageInfoList.addAll(temp);
		}
		return imageInfoList;
	}

	/**
	 * 聊天对象的名字和头像：好友用备注名（没有就用好友名），否则用保存的客户信息，都没有时为 "陌生人"。不会返回 null
	 */
	public static CustomerInfo getCustomerNameAndUrl(String userId, DbUtils db) throws DbException {
		FriendEntity friend = db.findFirst(Selector.from(FriendEntity.class).where("friendUserId", "=", userId));
		if (Utils.isNotEmpty(friend)) {
			// An empty remark name falls back to the friend name: remark "" and friend name "A"
			// give "A".
			String name = Utils.isEmpty(friend.getRemarkName()) ? friend.getFriendName() : friend.getRemarkName();
			return new CustomerInfo(userId, name, friend.getHeadPhotoUrl());
		}
		// Non-friends are looked up in the saved customer table.
		CustomerInfo customerInfo = db.findFirst(Selector.from(CustomerInfo.class).where("customerId", "=", userId));
		if (Utils.isNotEmpty(customerInfo)) {
			return customerInfo;
		}
		// This placeholder is built fresh each time and is not saved.
		return new CustomerInfo(userId, "陌生人", "");
	}

	/** 更新本地任务的状态，返回新状态 */
	public static int updateTaskStatus(String taskId, int taskStatus, DbUtils db) throws DbException {
		// When no row has this taskId nothing is written, but the given status is still returned.
		TaskInfoEntity task = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", taskId));
		if (Utils.isNotEmpty(task)) {
			task.setTaskStatus(taskStatus);
			// Only the taskStatus column is written, so the other columns of the row stay as
			// stored.
			db.update(task, "taskStatus");
		}
		return taskStatus;
	}

	/** 更新本地任务的任务状态和接单状态 */
	public static void updateTaskStatus(String taskId, int taskStatus, int acceptStatus, DbUtils db) throws DbException {
		TaskInfoEntity task = db.findFirst(Selector.from(TaskInfoEntity.class).where("taskId", "=", taskId));
		if (Utils.isNotEmpty(task)) {
			task.setTaskStatus(taskStatus);
			task.setAcceptStatus(acceptStatus);
			// Writes just these two columns; with no matching task the method does nothing.
			db.update(task, "taskStatus", "acceptStatus");
		}
	}
}
