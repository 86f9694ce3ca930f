/*
 * Lists accepted users as avatar-and-name cells. The adapter keeps the caller's LinkedList
 * reference, so getCount and getView always read its current contents. Each bind shortens the name
 * with Utils.trimString at 5 and either loads the head photo from server_url plus the relative
 * path or shows the default head image.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.dhb.R;
import com.jh.dhb.entity.AcceptTaskEntity;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 接单用户的头像和名字: the callers share this list with the adapter and notify after changing it.
 */
public class AcceptUserAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<AcceptTaskEntity> list;

	public AcceptUserAdapter(Context mContext, LinkedList<AcceptTaskEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// LinkedList.get walks the list, so each lookup takes time linear in the position.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.accept_user_item, null);
		}
		ImageView ivHeadPhoto = (ImageView) convertView.findViewById(R.id.accept_user_head);
		TextView tvName = (TextView) convertView.findViewById(R.id.accept_user_name);
		AcceptTaskEntity acceptTask = list.get(position);
		tvName.setText(Utils.trimString(acceptTask.getAcceptUserName(), 5));
		String headPhotoUrl = acceptTask.getHeadPhotoUrl();
		// The else branch matters for recycled cells: without it, a reused view would keep another
		// user's photo.
		if (Utils.isNotEmpty(headPhotoUrl)) {
			// The server address is read from resources on each bind and joined to the relative
			// path with "/".
			ImageLoader.getInstance().displayImage(
					mContext.getResources().getString(R.string.server_url) + "/" + headPhotoUrl,
					ivHeadPhoto, ImageOptions.getHeadPhotoLoadOption(0));
		} else {
			ivHeadPhoto.setImageResource(R.drawable.head_photo);
		}
		return convertView;
	}
}
