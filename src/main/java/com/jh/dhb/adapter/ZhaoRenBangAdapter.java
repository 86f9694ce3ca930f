/*
 * Fills bbr_item_adapter rows for the user's own tasks. getView inflates a row only when no view
 * is recycled, caches its subviews in a ViewHolder kept as the view's tag, and hides the head
 * photo and distance. initViews then fills that holder from the TaskInfoEntity at the position.
 * The viewHolder field is the hand-off between the two methods, so initViews relies on getView
 * having just set it. Rows with images get their own ImageGridAdapter, whose tap opens
 * ImagePagerActivity on the full-size images.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.BadgeUtil;
import com.jh.dhb.utils.BadgeView;
import com.jh.dhb.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 找人帮（我发布的任务）的adapter: the row of bbr_item_adapter with the task type as its title,
 * the task's own status and the unread count of its chat.
 */
public class ZhaoRenBangAdapter extends BaseAdapter {
	private LinkedList<TaskInfoEntity> list = null;
	private Context mContext;
	/**
	 * Holder of the row being bound right now; getView sets it and initViews reads it, so it only
	 * means something within one getView call.
	 */
	private ViewHolder viewHolder;

	public ZhaoRenBangAdapter(Context mContext, LinkedList<TaskInfoEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bbr_item_adapter, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.from_user_name_bbr);
			viewHolder.tvTaskDetail = (TextView) convertView.findViewById(R.id.task_detail_bbr);
			viewHolder.tvTaskOfferCount = (TextView) convertView.findViewById(R.id.task_offer_count_bbr);
			viewHolder.tvTaskAddress = (TextView) convertView.findViewById(R.id.task_address_bbr);
			viewHolder.tvTotalNumberOfTask = (TextView) convertView.findViewById(R.id.number_of_task_bbr);
			viewHolder.tvNowAcceptUserCount = (TextView) convertView.findViewById(R.id.now_accept_user_count_bbr);
			viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.task_start_time_bbr);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.task_end_time_bbr);
			viewHolder.tvTaskStatus = (TextView) convertView.findViewById(R.id.task_status_bbr);
			viewHolder.ivTaskType = (ImageView) convertView.findViewById(R.id.task_type_img_bbr);
			viewHolder.gvImage = (GridView) convertView.findViewById(R.id.noScrollgridview_bbr);
			viewHolder.llEndTime = (LinearLayout) convertView.findViewById(R.id.task_end_time_bbr_ll);
			viewHolder.llBadgeView = (LinearLayout) convertView.findViewById(R.id.badge_bbr_ll);
			// 我自己发布的任务：不显示发布者头像和距离
			convertView.findViewById(R.id.head_photo_bbr).setVisibility(View.GONE);
			convertView.findViewById(R.id.distance_bbr).setVisibility(View.GONE);
			// Kept as the tag so a recycled view skips inflation and every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initViews(position);
		return convertView;
	}

	/**
	 * Binds the current viewHolder from the task at position. Only offerType 1 (金币) and 2 (积分) set
	 * the offer text and its colour, and a type-icon resource id of 0 leaves the icon as it is.
	 */
	public void initViews(int position) {
		final TaskInfoEntity taskEntity = list.get(position);
		int taskType = taskEntity.getTaskType();
		viewHolder.tvTitle.setText(Utils.getTaskTypeZh(taskType));
		int resId = Utils.getTaskTypeImageResIdDark(taskType);
		if (resId != 0) {
			viewHolder.ivTaskType.setImageResource(resId);
		}
		viewHolder.tvTaskDetail.setText(Utils.formatTaskDetail(taskEntity.getTaskdetail(), 40));
		int offerType = taskEntity.getOfferType();
		if (offerType == 1) {
			viewHolder.tvTaskOfferCount.setText("悬赏：" + taskEntity.getOfferGoldCoinCount() + "金币");
			viewHolder.tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.gold_text_color));
		} else if (offerType == 2) {
			viewHolder.tvTaskOfferCount.setText("悬赏：" + taskEntity.getOfferPointsCount() + "积分");
			viewHolder.tvTaskOfferCount.setTextColor(mContext.getResources().getColor(R.color.points_text_color));
		}
		String taskAddress = taskEntity.getTaskAdress();
		if (Utils.isEmpty(taskAddress)) {
			// An empty street address falls back to the county name.
			taskAddress = taskEntity.getCountyName();
		}
		viewHolder.tvTaskAddress.setText(taskAddress);
		int totalCount = taskEntity.getTotalNumberOfTask();
		// The accepted count is total minus getNumberOfTask. For example, 5 needed with
		// getNumberOfTask 2 shows 接单人数：3人.
		int nowCount = totalCount - taskEntity.getNumberOfTask();
		viewHolder.tvTotalNumberOfTask.setText("需要人数：" + totalCount + "人");
		viewHolder.tvNowAcceptUserCount.setText("接单人数：" + nowCount + "人");
		int taskStatus = taskEntity.getTaskStatus();
		viewHolder.tvTaskStatus.setText(Utils.getTaskStatusZh(taskStatus));
		viewHolder.tvTaskStatus.setTextColor(mContext.getResources().getColor(Utils.getTaskStatusColorId(taskStatus)));
		// my own tasks keep the times as published (no server-made week texts), as ZrbTaskDetailAct shows them
		viewHolder.tvStartTime.setText(Utils.getWeekDate(taskEntity.getStartTime(), "yyyy年MM月dd日 HH:mm"));
		String endTime = taskEntity.getEndTime();
		// The whole end-time line is hidden when the task has no end time.
		if (Utils.isNotEmpty(endTime)) {
			viewHolder.tvEndTime.setText(Utils.getWeekDate(endTime, "yyyy年MM月dd日 HH:mm"));
			viewHolder.llEndTime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.llEndTime.setVisibility(View.GONE);
		}

		int newMsgCount = taskEntity.getNewMsgCount();
		// The badge is made the first time a holder is bound and reused afterwards, so later binds
		// change only its text and visibility.
		if (Utils.isEmpty(viewHolder.badgeView)) {
			viewHolder.badgeView = BadgeUtil.setAnimBadge(viewHolder.llBadgeView, mContext, newMsgCount);
		}
		// Zero or negative counts hide the badge.
		if (newMsgCount > 0) {
			viewHolder.badgeView.setText(BadgeUtil.formatCount(newMsgCount));
			viewHolder.badgeView.show();
		} else {
			viewHolder.badgeView.hide();
		}

		final ArrayList<ImageInfo> imageInfoList = taskEntity.getImageInfoList();
		if (Utils.isNotEmpty(imageInfoList)) {
			viewHolder.gvImage.setVisibility(View.VISIBLE);
			viewHolder.gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A new grid adapter and click listener are set on every bind, because a recycled row
			// may now show another task's images.
			viewHolder.gvImage.setAdapter(new ImageGridAdapter(mContext, imageInfoList));
			viewHolder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String baseUrl = mContext.getResources().getString(R.string.server_url) + "/";
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < imageInfoList.size(); i++) {
						// The pager gets full image paths rather than the thumbnails the grid may
						// show, on the same server_url base.
						urlList.add(baseUrl + imageInfoList.get(i).getImageUrl());
					}
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("image_urls", urlList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
		} else {
			viewHolder.gvImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Views of one row, found once at inflation; badgeView stays null until the first bind creates
	 * it.
	 */
	static final class ViewHolder {
		private TextView tvTitle;
		private TextView tvTaskDetail;
		private TextView tvTaskOfferCount;
		private TextView tvTaskAddress;
		private TextView tvTotalNumberOfTask;
		private TextView tvNowAcceptUserCount;
		private TextView tvStartTime;
		private TextView tvEndTime;
		private TextView tvTaskStatus;
		private LinearLayout llEndTime;
		private LinearLayout llBadgeView;
		private ImageView ivTaskType;
		private GridView gvImage;
		private BadgeView badgeView;
	}
}
