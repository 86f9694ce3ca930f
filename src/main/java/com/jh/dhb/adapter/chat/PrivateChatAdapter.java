/*
 * Turns a linked list of CtocMessage into rows of a one-to-one chat list. getView picks one of
 * three layouts: a centred text row when the message position marker is "0", a right-hand bubble
 * when the sender equals userId, and a left-hand bubble otherwise. In side rows the format "txt"
 * or "img" decides whether the text bubble or the image frame is shown. The viewHolder field is
 * replaced on every getView call, and hideItems and initViews act on whichever holder that call
 * built last. Chat images come either from a local SD path with an upload overlay or from the
 * server through ImageLoader.
 */
package com.jh.dhb.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.org.dhb.frame.emoji.EmojiParser;
import base.org.dhb.frame.emoji.ParseEmojiMsgUtil;
import base.org.dhb.frame.widget.bubbleview.BubbleImageView;
import base.org.dhb.frame.widget.bubbleview.BubbleTextView;

import com.jh.dhb.R;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrivateChatAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<CtocMessage> list = null;
	private String userId;
	private String myHeadPhotoUrl;
	private String baseUrl;
	/**
	 * Darkening filter put on a local image while its upload is still running.
	 */
	private ColorFilter cf;
	private ViewHolder viewHolder;
	private SharePreferenceUtil sUtil;

	public PrivateChatAdapter(Context context,	LinkedList<CtocMessage> msglist, String id,String myHeadPhotoUrl) {
		mContext = context;
		list = msglist;
		userId = id;
		this.myHeadPhotoUrl = myHeadPhotoUrl;
		sUtil = new SharePreferenceUtil(mContext, "login");
		baseUrl = "http://"+sUtil.getHost()+":"+sUtil.getWebPort()+"/";
		
		// 设置图片亮度
		int prum = -70;
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, prum, 0, 1, 0, 0, prum, 0, 0, 1,0, prum, 0, 0, 0, 1, 0 });
		cf = new ColorMatrixColorFilter(matrix);
	}

	/**
	 * Replaces the list reference instead of copying it, so later changes to the passed list show
	 * up on the next redraw.
	 */
	public void updateListView(LinkedList<CtocMessage> list) { 
		this.list = list; 
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row and a new holder are built on every call, and the passed convertView is never
		// reused. The shared field therefore always points at the current row while hideItems
		// runs.
		viewHolder = null;
		final CtocMessage message = list.get(position);
		String from = message.getSender();
		String msgposition = message._getMsgposition();
		viewHolder = new ViewHolder();
		// A null or empty marker, or any value other than "0", falls through to the side layouts.
		if(Utils.isNotEmpty(msgposition)&&msgposition.equals("0")){// 中间
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatting_task_text_middle, null);
			viewHolder.tvMessageMiddle = ((TextView) convertView.findViewById(R.id.tv_chatcontent_middle));
			viewHolder.tvMessageMiddle.setText(message.getContent());
		}else{// 两边
			if (from.equals(userId)) { // 消息机主
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chatting_task_text_right, null);
				viewHolder.tvMessage = (BubbleTextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);    // 头像
				viewHolder.ivImage = (BubbleImageView) convertView.findViewById(R.id.iv_chatimage); // 图片
				viewHolder.tvUploadPercent = (TextView)convertView.findViewById(R.id.upload_percent);
				viewHolder.pbUploadProgressBar = (ProgressBar)convertView.findViewById(R.id.upload_progress_bar);
				viewHolder.flImageframe = (FrameLayout)convertView.findViewById(R.id.image_frame);
				viewHolder.ivSendStatus = (ImageView)convertView.findViewById(R.id.send_status);
				
				String format = message.getFormat();
				// Must run after the holder's tvMessage and flImageframe are set, because it reads
				// them from the shared field.
				hideItems(format);
				
				if(format.equals("txt")){
					String content = message.getContent();
					// Keeps the raw text as the tag, while the displayed text carries the emoji
					// spans.
					viewHolder.tvMessage.setTag(content);
					String content1 = EmojiParser.getInstance(mContext).parseEmoji(content);
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
							mContext, content1);
					viewHolder.tvMessage.setText(spannableString);
					
				}
				if(format.equals("img")){	
					try{
						String imageUrl = message.getFile();
						String sdPath = message.getSdPath();
						if(Utils.isNotEmpty(sdPath)){// 本地图片
							Bitmap bm = Bimp.revitionImageSize(sdPath);
							int percent = message.getUploadPercent();
							// Only values 0 to 99 count as in progress. For 45 the image is
							// darkened and shows "45%". A value of 100 or -1 clears the filter and
							// hides the percent and progress bar.
							if(percent>=0&&percent<100){// 图片上传没有完成
								viewHolder.ivImage.setColorFilter(cf);//设置图片亮度
								viewHolder.tvUploadPercent.setText(String.valueOf(percent)+"%");
							}else{
								viewHolder.ivImage.setColorFilter(null);
								viewHolder.tvUploadPercent.setVisibility(View.GONE);
								viewHolder.pbUploadProgressBar.setVisibility(View.GONE);
							}
							viewHolder.ivImage.setImageBitmap(bm);
						}else{
							final String file = baseUrl + imageUrl;
							ImageLoader.getInstance().displayImage(file, viewHolder.ivImage,ImageOptions.getChatImageLoadOption());
							viewHolder.tvUploadPercent.setVisibility(View.GONE);
							viewHolder.pbUploadProgressBar.setVisibility(View.GONE);
						}
					}catch(Exception e){
						Log.e("PrivateChatAdapter", "load chat image failed", e);
						viewHolder.ivImage.setColorFilter(null);
						viewHolder.tvUploadPercent.setVisibility(View.GONE);
						viewHolder.pbUploadProgressBar.setVisibility(View.GONE);
						if(Utils.isNotEmpty(message.getFile())){
							ImageLoader.getInstance().displayImage(baseUrl + message.getFile(), viewHolder.ivImage,ImageOptions.getChatImageLoadOption());
						}
					}
					
				}
				int sendStatus = message.getSendStatus();// 消息发送状态
				// Only a status of -1 shows the send_status icon. Every other value hides it.
				if(sendStatus==-1){
					viewHolder.ivSendStatus.setVisibility(View.VISIBLE);
				}else{
					viewHolder.ivSendStatus.setVisibility(View.GONE);
				}
				if (Utils.isNotEmpty(myHeadPhotoUrl)) {
					String headPhoto = mContext.getString(R.string.server_url) + "/"+myHeadPhotoUrl;
					ImageLoader.getInstance().displayImage(headPhoto,viewHolder.ivHeadPhoto,ImageOptions.getHeadPhotoLoadOption(0));
				}else{
					viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
				}
				
			} else { // 消息对方
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chatting_task_text_left, null);
				viewHolder.tvMessage = (BubbleTextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.tvFromUserName = (TextView) convertView.findViewById(R.id.from_user_name);
				viewHolder.llFromUserName = (LinearLayout)convertView.findViewById(R.id.fromusername_ll);
				viewHolder.ivImage = (BubbleImageView) convertView.findViewById(R.id.iv_chatimage);
				viewHolder.flImageframe = (FrameLayout)convertView.findViewById(R.id.image_frame);
				viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
				viewHolder.pbUploadProgressBar = (ProgressBar)convertView.findViewById(R.id.upload_progress_bar);
				// Incoming images never upload, so the bar is hidden before any format check.
				viewHolder.pbUploadProgressBar.setVisibility(View.GONE);

				String format = message.getFormat();
				hideItems(format);
				if(format.equals("txt")){
					String content = message.getContent();
					viewHolder.tvMessage.setTag(content);
					String content1 = EmojiParser.getInstance(mContext).parseEmoji(content);
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
							mContext, content1);
					viewHolder.tvMessage.setText(spannableString);
				}
				if(format.equals("img")){
					String imageUrl = message.getFile();
					if(Utils.isNotEmpty(imageUrl)){
						final String file = baseUrl + imageUrl;
						ImageLoader.getInstance().displayImage(file, viewHolder.ivImage,ImageOptions.getChatImageLoadOption());
					}
				}
				viewHolder.tvFromUserName.setText(message.getFromUserName());
				// The sender's name is set but stays hidden, together with its container.
				viewHolder.tvFromUserName.setVisibility(View.GONE);
				viewHolder.llFromUserName.setVisibility(View.GONE);
				String fromUserheadPhotoUrl = message.getFromUserHeadPhotoUrl();
				if(Utils.isNotEmpty(fromUserheadPhotoUrl)){
					fromUserheadPhotoUrl = mContext.getString(R.string.server_url) + "/"+fromUserheadPhotoUrl;
					ImageLoader.getInstance().displayImage(fromUserheadPhotoUrl,viewHolder.ivHeadPhoto,ImageOptions.getHeadPhotoLoadOption(0));
				}else{
					viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
				}
			}
		}
		return convertView;
	}

	/**
	 * Uses the holder from the most recent getView call. That call must have built a side row,
	 * because a middle row leaves tvMessage and ivHeadPhoto unset.
	 */
	public void initViews(CtocMessage message) {
		viewHolder.tvMessage.setText(message.getContent());
		viewHolder.ivHeadPhoto.setImageResource(R.drawable.head_photo);
	}
	
	/**
	 * Hides both areas first and then shows the one matching the format. Any format other than
	 * "txt" or "img" leaves both hidden.
	 */
	private void hideItems(String format){
		viewHolder.tvMessage.setVisibility(View.GONE);
		viewHolder.flImageframe.setVisibility(View.GONE);
		if(format.equals("txt")){
			viewHolder.tvMessage.setVisibility(View.VISIBLE);
		}
		if(format.equals("img")){
			viewHolder.flImageframe.setVisibility(View.VISIBLE);
		}
	}

	// 查看大图
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * Which fields get set depends on the row kind. Right rows set the send status and upload
	 * percent. Left rows set the sender name views. Middle rows set only tvMessageMiddle.
	 */
	static final class ViewHolder { 
		BubbleTextView tvMessage; 
		BubbleImageView ivImage;  // 图片
		TextView tvFromUserName; // 用户名
		LinearLayout  llFromUserName; // 用户名
		ImageView ivHeadPhoto;
		ImageView ivSendStatus;
		TextView tvUploadPercent;
		ProgressBar pbUploadProgressBar;
		FrameLayout flImageframe;
		// 中间
		TextView tvMessageMiddle; 
	}

}
