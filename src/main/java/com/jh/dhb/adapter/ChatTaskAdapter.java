/*
 * Renders task chat messages in one of three layouts chosen by sender id. The current user's
 * messages go on the right, with an avatar taken from the "login" preferences. Sender "0" is shown
 * in the middle as plain text. Everyone else goes on the left, with their name and their own
 * avatar. Each getView inflates a fresh view and a fresh holder and ignores convertView, so no
 * state carries over from recycled rows. Message text passes through EmojiParser and then
 * ParseEmojiMsgUtil to become a SpannableString.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.org.dhb.frame.emoji.EmojiParser;
import base.org.dhb.frame.emoji.ParseEmojiMsgUtil;

import com.jh.dhb.R;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatTaskMsgEntity;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 任务聊天消息适配器
 */
public class ChatTaskAdapter extends BaseAdapter {
	private LinkedList<ChatTaskMsgEntity> list = null;
	private Context mContext;
	private ViewHolder viewHolder;
	/**
	 * Compared with each message's fromUserId to pick the right-hand layout.
	 */
	private String userId;
	private SharePreferenceUtil sUtil;
	public ChatTaskAdapter(Context mContext, LinkedList<ChatTaskMsgEntity> list, String userId) {
		this.mContext = mContext;
		this.list = list;
		this.userId = userId;
		// Reads the "login" preferences, from which the current user's avatar URL is taken.
		sUtil = new SharePreferenceUtil(mContext, "login");
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(LinkedList<ChatTaskMsgEntity> list) {
		this.list = list;
		notifyDataSetChanged();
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
		viewHolder = null;
		// fromUserId must be non-null, because equals is called on it.
		ChatTaskMsgEntity chatTaskMsgEntity = list.get(position);
		String fromUserId = chatTaskMsgEntity.getFromUserId();
		// A new holder is made on every call and never saved with setTag.
		viewHolder = new ViewHolder();
		
		// The own-user check runs before the "0" check, so if userId were "0", those messages
		// would go on the right.
		if(fromUserId.equals(userId)){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_task_text_right, null);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
			
			String message = chatTaskMsgEntity.getMessage();
			// The raw message is kept as the tag before the emoji conversion changes the displayed
			// text.
			viewHolder.tvMessage.setTag(message);
			String unicode = EmojiParser.getInstance(mContext).parseEmoji(message);
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, unicode);
			viewHolder.tvMessage.setText(spannableString);
			
			// The default avatar is set first and is replaced only if a stored URL exists.
			viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
			String headPhotoUrl = sUtil.getHeadPhotoUrl();
			if(Utils.isNotEmpty(headPhotoUrl)){
				ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + headPhotoUrl, viewHolder.ivHeadPhoto);
			}else {
				viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
			}
			
		}else if(fromUserId.equals("0")){
			// The middle layout sets the text without emoji parsing and has no avatar or name.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_task_text_middle, null);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvMessage.setText(chatTaskMsgEntity.getMessage());
		}else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_task_text_left, null);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvFromUserName = (TextView) convertView.findViewById(R.id.from_user_name);
			viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
			String message = chatTaskMsgEntity.getMessage();
			viewHolder.tvMessage.setTag(message);
			String unicode = EmojiParser.getInstance(mContext).parseEmoji(message);
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, unicode);
			viewHolder.tvMessage.setText(spannableString);
			viewHolder.tvFromUserName.setText(chatTaskMsgEntity.getFromUserName());
			String headPhotoUrl = chatTaskMsgEntity.getFromUserHeadPhotoUrl();
			if(Utils.isNotEmpty(headPhotoUrl)){
				ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + headPhotoUrl, viewHolder.ivHeadPhoto);
			}else {
				viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
			}
		}
		return convertView;
	}

	public void initViews(ChatTaskMsgEntity chatTaskMsgEntity) {
		// Works on the holder from the most recent getView call and sets the raw text without
		// emoji parsing.
		viewHolder.tvMessage.setText(chatTaskMsgEntity.getMessage());
		viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
	}
	
	/**
	 * 打开图片查看器
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// Passes the URLs and the starting index under the keys "image_urls" and "image_index".
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	static final class ViewHolder {
		/**
		 * tvFromUserName is set only in the left layout, and ivHeadPhoto stays null in the middle
		 * layout.
		 */
		private TextView tvMessage;
		private ImageView ivHeadPhoto;
		private TextView tvFromUserName; //消息发送者名字
	}
}
