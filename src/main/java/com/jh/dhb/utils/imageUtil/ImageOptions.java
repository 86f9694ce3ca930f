/*
 * Builds Universal Image Loader display options for avatars, chat pictures and other images; each
 * call returns a new options object that caches in memory and on disk. Avatars show loading_faild3
 * in every placeholder state and have rounded corners. The other two methods give identical
 * options: loading_img while loading, and loading_faild2 for empty URIs and failures.
 */
package com.jh.dhb.utils.imageUtil;

import com.jh.dhb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptions {
/**
 * 获取 加载头像的设置
 *@param pixes 圆角
 */
	public static DisplayImageOptions getHeadPhotoLoadOption(int pixes) {
		// pixes is the corner radius in pixels that RoundedBitmapDisplayer uses.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_faild3)
				.showImageForEmptyUri(R.drawable.loading_faild3)
				.showImageOnFail(R.drawable.loading_faild3)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(pixes))
				.build();
		return options;
	}
	
	
/**
 * 获取 加载聊天 图片的设置
 */
	public static DisplayImageOptions getChatImageLoadOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img)
				.showImageForEmptyUri(R.drawable.loading_faild2)
				.showImageOnFail(R.drawable.loading_faild2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		return options;
	}
	
	/**
	 * 获取 加载图片的设置
	 */
		public static DisplayImageOptions getImageLoadOption() {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_img)
					.showImageForEmptyUri(R.drawable.loading_faild2)
					.showImageOnFail(R.drawable.loading_faild2)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			return options;
	}
}
