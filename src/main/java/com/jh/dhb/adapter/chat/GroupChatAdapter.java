/*
 * Builds each chat bubble fresh on every getView (convertView is never reused). It picks the
 * middle, right or left layout from the message's position flag and from whether the sender equals
 * userId. An image message shows either my local file, dimmed with a percentage and progress bar
 * while its upload is below 100, or the stored file loaded from the chat server; a text message
 * goes through the emoji parser. The constructor fixes both base URLs and the dimming filter once,
 * so later changes to the "login" settings do not reach an existing adapter.
 */
package com.jh.dhb.adapter.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.org.dhb.frame.emoji.EmojiParser;
import base.org.dhb.frame.emoji.ParseEmojiMsgUtil;

import com.jh.dhb.R;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 任务群聊的气泡: my messages on the right (with send status and upload progress), system
 * messages (msgposition "0") in the middle, members' messages on the left under the sender's name;
 * the task's publisher is marked. Chat images come from the chat web server (host and web port of
 * the "login" settings, as GroupChatAct's image viewer builds them), head photos from server_url.
 */
public class GroupChatAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<GroupMessage> list;
	private String userId;
	private String myHeadPhotoUrl;
	private String publisherUserId;
	private String baseUrl;
	private String headBaseUrl;
	/**
	 * Dimming filter applied to my images whose upload is still in progress.
	 */
	private ColorFilter cf;

	public GroupChatAdapter(Context context, LinkedList<GroupMessage> msglist, String id, String myHeadPhotoUrl,
			String publisherUserId) {
		mContext = context;
		list = msglist;
		userId = id;
		this.myHeadPhotoUrl = myHeadPhotoUrl;
		this.publisherUserId = publisherUserId;
		SharePreferenceUtil sUtil = new SharePreferenceUtil(mContext, "login");
		baseUrl = "http://" + sUtil.getHost() + ":" + sUtil.getWebPort() + "/";
		headBaseUrl = mContext.getResources().getString(R.string.server_url) + "/";
		// 上传中的图片调暗：RGB 各减 70
		int prum = -70;
		ColorMatrix matrix = new ColorMatrix();
		// A row-major 4x5 matrix that is the identity on R, G, B and alpha, with -70 in the offset
		// column of the three colour rows. After clamping at 0, a pixel (200, 50, 30) becomes
		// (130, 0, 0).
		matrix.set(new float[] { 1, 0, 0, 0, prum, 0, 1, 0, 0, prum, 0, 0, 1, 0, prum, 0, 0, 0, 1, 0 });
		cf = new ColorMatrixColorFilter(matrix);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMessage message = list.get(position);
		if ("0".equals(message._getMsgposition())) {// 中间：系统消息
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_task_text_middle, null);
			((TextView) convertView.findViewById(R.id.tv_chatcontent_middle)).setText(message.getContent());
			return convertView;
		}
		// TextUtils.equals treats two nulls as equal, so a sender of null also counts as mine when
		// userId is null.
		boolean mine = TextUtils.equals(userId, message.getSender());
		convertView = LayoutInflater.from(mContext).inflate(
				mine ? R.layout.chatting_task_text_right : R.layout.chatting_task_text_left, null);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_chatimage);
		ImageView ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
		TextView tvUploadPercent = (TextView) convertView.findViewById(R.id.upload_percent);
		ProgressBar pbUpload = (ProgressBar) convertView.findViewById(R.id.upload_progress_bar);
		View flImageframe = convertView.findViewById(R.id.image_frame);
		String format = message.getFormat();
		boolean isImage = "img".equals(format);
		tvMessage.setVisibility(isImage ? View.GONE : View.VISIBLE);
		flImageframe.setVisibility(isImage ? View.VISIBLE : View.GONE);
		// Progress views start hidden and are shown only in the upload branch below.
		pbUpload.setVisibility(View.GONE);
		if (tvUploadPercent != null) {
			tvUploadPercent.setVisibility(View.GONE);
		}
		if (isImage) {
			String sdPath = message.getSdPath();
			int percent = message.getUploadPercent();
			// Only my own messages with a local path show the local file.
			if (mine && Utils.isNotEmpty(sdPath)) {// 本地图片，可能正在上传
				try {
					// If decoding the local file throws, the server copy is loaded instead when
					// the message already has a file path.
					ivImage.setImageBitmap(Bimp.revitionImageSize(sdPath));
				} catch (Exception e) {
					if (Utils.isNotEmpty(message.getFile())) {
						ImageLoader.getInstance().displayImage(baseUrl + message.getFile(), ivImage,
								ImageOptions.getChatImageLoadOption());
					}
				}
				// A percent from 0 to 99 means the upload is running. For example, 45 dims the
				// image and shows "45%", while 100 or any negative value clears the filter.
				if (percent >= 0 && percent < 100) {
					ivImage.setColorFilter(cf);
					tvUploadPercent.setText(percent + "%");
					tvUploadPercent.setVisibility(View.VISIBLE);
					pbUpload.setVisibility(View.VISIBLE);
				} else {
					ivImage.setColorFilter(null);
				}
			} else if (Utils.isNotEmpty(message.getFile())) {
				ImageLoader.getInstance().displayImage(baseUrl + message.getFile(), ivImage,
						ImageOptions.getChatImageLoadOption());
			}
		} else {
			String content = message.getContent();
			// The raw text is kept as the tag because the visible text is the emoji-parsed form.
			tvMessage.setTag(content);
			tvMessage.setText(ParseEmojiMsgUtil.getExpressionString(mContext,
					EmojiParser.getInstance(mContext).parseEmoji(content)));
		}
		String headPhotoUrl;
		if (mine) {
			headPhotoUrl = myHeadPhotoUrl;
			// The failed-send mark shows only for sendStatus -1.
			convertView.findViewById(R.id.send_status).setVisibility(
					message.getSendStatus() == -1 ? View.VISIBLE : View.GONE);
		} else {
			headPhotoUrl = message.getFromUserHeadPhotoUrl();
			// A missing sender name shows as empty, with the publisher marker still appended when
			// the sender matches publisherUserId.
			String name = Utils.isEmpty(message.getFromUserName()) ? "" : message.getFromUserName();
			if (Utils.isNotEmpty(publisherUserId) && publisherUserId.equals(message.getSender())) {
				name = name + "（发布者）";
			}
			((TextView) convertView.findViewById(R.id.from_user_name)).setText(name);
			convertView.findViewById(R.id.fromusername_ll).setVisibility(View.VISIBLE);
		}
		// An empty head-photo path shows the bundled head_photo drawable instead of loading.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			ImageLoader.getInstance().displayImage(headBaseUrl + headPhotoUrl, ivHeadPhoto,
					ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		return convertView;
	}
}
