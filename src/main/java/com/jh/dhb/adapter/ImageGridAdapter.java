/*
 * Backs a GridView of task images. getView reuses the cell view when it is given one and picks
 * each ImageInfo's thumbnail path, or the full image path when the thumbnail path is empty. It
 * then asks the shared ImageLoader to load baseUrl plus that path into the cell's ImageView.
 */
package com.jh.dhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.dhb.R;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.utils.Utils;
import com.jh.dhb.utils.imageUtil.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 任务图片的九宫格: each cell shows the image's thumbnail (the image itself when it has none),
 * loaded from server_url + its relative path.
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ImageInfo> list;
	private String baseUrl;

	public ImageGridAdapter(Context mContext, ArrayList<ImageInfo> list) {
		this.mContext = mContext;
		this.list = list;
		// Built once, so each cell only concatenates. For example, server_url S gives "S/", and a
		// path "a/b.jpg" then loads "S/a/b.jpg".
		baseUrl = mContext.getResources().getString(R.string.server_url) + "/";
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_image_item, null);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.grid_image);
		ImageInfo imageInfo = list.get(position);
		String url = imageInfo.getThumbnailImageUrl();
		// A missing thumbnail falls back to the full image, so a cell is still filled.
		if (Utils.isEmpty(url)) {
			url = imageInfo.getImageUrl();
		}
		ImageLoader.getInstance().displayImage(baseUrl + url, ivImage, ImageOptions.getImageLoadOption());
		return convertView;
	}
}
