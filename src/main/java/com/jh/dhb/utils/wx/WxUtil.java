/*
 * Encodes a bitmap as lossless PNG bytes, optionally freeing the bitmap afterwards.
 */
package com.jh.dhb.utils.wx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class WxUtil {

	/** Bitmap 转成 PNG 字节（分享缩略图），needRecycle 时转完回收 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress has finished, because a recycled bitmap
			// can no longer be compressed.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
