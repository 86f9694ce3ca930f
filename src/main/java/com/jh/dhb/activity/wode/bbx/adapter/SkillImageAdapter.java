/*
 * Backs a grid of thumbnails from a list of relative paths. Each cell is an inflated image item
 * whose picture Universal Image Loader fetches asynchronously from the server address plus the
 * path. The adapter keeps the caller's list reference, so callers that change the list must notify
 * it.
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
 * 技能图片的缩略图九宫格: the relative thumbnail paths are loaded from server_url.
 */
public class SkillImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> thumbUrls;
	private String baseUrl;

	public SkillImageAdapter(Context mContext, ArrayList<String> thumbUrls) {
		this.mContext = mContext;
		this.thumbUrls = thumbUrls;
		// Read once and given a trailing slash, so each path is appended directly.
		baseUrl = mContext.getResources().getString(R.string.server_url) + "/";
	}

	public int getCount() {
		return thumbUrls.size();
	}

	public Object getItem(int position) {
		return thumbUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_image_item, null);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.grid_image);
		// The load is issued on every bind, recycled cells included, so a reused view is pointed
		// at its new path.
		ImageLoader.getInstance().displayImage(baseUrl + thumbUrls.get(position), ivImage,
				ImageOptions.getImageLoadOption());
		return convertView;
	}
}
