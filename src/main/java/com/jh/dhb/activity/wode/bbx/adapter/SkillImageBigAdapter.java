/*
 * Feeds full-size image cells, one per relative path, to a list or grid. Each path is joined to
 * the server address read once in the constructor and loaded through Universal Image Loader's
 * shared instance with the app's common load options. Positions map straight onto the list, which
 * the adapter keeps by reference.
 */
package com.jh.dhb.activity.wode.bbx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.dhb.R;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 技能详情的大图: one full-width image per cell, loaded from server_url + its relative path.
 */
public class SkillImageBigAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> urls;
	private String baseUrl;

	public SkillImageBigAdapter(Context mContext, ArrayList<String> urls) {
		this.mContext = mContext;
		this.urls = urls;
		// The trailing slash lets each relative path be appended as is.
		baseUrl = mContext.getResources().getString(R.string.server_url) + "/";
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused; a view is inflated only when none is passed in.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.skill_image_big_item, null);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.skill_image_big);
		// Every bind requests the image again, so a recycled cell switches to its new path.
		ImageLoader.getInstance().displayImage(baseUrl + urls.get(position), ivImage,
				ImageOptions.getImageLoadOption());
		return convertView;
	}
}
