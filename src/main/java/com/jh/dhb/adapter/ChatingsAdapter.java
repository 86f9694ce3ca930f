package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.utils.BadgeUtil;
import com.jh.dhb.utils.BadgeView;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatingsAdapter extends BaseAdapter {
	private List<ChatingsInfo> list = null;
	private Context mContext;
	private ViewHolder viewHolder;

	public ChatingsAdapter(Context mContext, List<ChatingsInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<ChatingsInfo> list) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatings_adapter, null);
			viewHolder.tvChatingName = (TextView) convertView.findViewById(R.id.chating_name);
			viewHolder.tvLastMsg = (TextView) convertView.findViewById(R.id.last_msg);
			viewHolder.tvLastMsgTime = (TextView) convertView.findViewById(R.id.last_msg_time);
			viewHolder.ivChatingImage = (ImageView) convertView.findViewById(R.id.chating_image);
			viewHolder.rlChatingImage = (RelativeLayout) convertView.findViewById(R.id.chating_image_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ChatingsInfo chatingsInfo = list.get(position);
		String chatingName = chatingsInfo.getChatingName();
		chatingName = Utils.trimString(chatingName, 12);
		viewHolder.tvChatingName.setText(chatingName);
		String imageUrl = chatingsInfo.getImageUrl();
		if(Utils.isNotEmpty(imageUrl)){
			ImageLoader.getInstance().displayImage(mContext.getString(R.string.server_url) + "/" + imageUrl, viewHolder.ivChatingImage,
					ImageOptions.getHeadPhotoLoadOption(10));
		}else {
			viewHolder.ivChatingImage.setImageResource(R.drawable.head_photo);
		}
		String lastMsg = chatingsInfo.getLastMsg();
		lastMsg = Utils.trimString(lastMsg, 15);
		viewHolder.tvLastMsg.setText(lastMsg);
		String lastMsgTime = chatingsInfo.getLastMsgTime();
		String showTime = "";
		if(Utils.isNotEmpty(lastMsgTime)){
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				showTime = Utils.showTime(df.parse(lastMsgTime), null);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		viewHolder.tvLastMsgTime.setText(showTime);
		int newMsgCount = chatingsInfo.getNewMsgCount();
		if(Utils.isEmpty(viewHolder.badgeView)){
			viewHolder.badgeView = BadgeUtil.setAnimBadge(viewHolder.rlChatingImage, mContext, newMsgCount);
		}
		if(newMsgCount > 0){
			viewHolder.badgeView.setText(BadgeUtil.formatCount(newMsgCount));
			viewHolder.badgeView.show();
		}else {
			viewHolder.badgeView.hide();
		}
		int chatingType = chatingsInfo.getChatingType();
		if(chatingType == 1){
			viewHolder.tvChatingName.setTextColor(mContext.getResources().getColor(R.color.nick_name_text_color));
		}else {
			viewHolder.tvChatingName.setTextColor(mContext.getResources().getColor(R.color.text_color_black_87));
		}
		return convertView;
	}

	static final class ViewHolder {
		private TextView tvChatingName;
		private TextView tvLastMsg;
		private TextView tvLastMsgTime;
		private ImageView ivChatingImage;
		private RelativeLayout rlChatingImage;
		private BadgeView badgeView;
	}
}
