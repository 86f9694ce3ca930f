package com.jh.dhb.utils.imageUtil;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递 Bitmap：Bitmap 留在内存里，Intent 只带它的编号 "bitmap_id"
 */
public class BitmapUtil {

	private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	/** 取出并释放 Intent 带的 Bitmap，没有时返回 null */
	public static synchronized Bitmap fetchBitmapFromIntent(Intent intent) {
		return bitmaps.remove(intent.getIntExtra("bitmap_id", -1));
	}
}
