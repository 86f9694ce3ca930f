/*
 * Writes bitmaps as JPEG files, decodes local images at reduced size, encodes bitmaps to bytes for
 * upload, and loads a bitmap from a local path or an http address. File writes and network reads
 * catch every exception: a save logs it, and a load returns null.
 */
package com.jh.dhb.utils.imageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件：保存到 SD 卡、按比例压缩、转字节、从本地或网络读取
 */
public class DHBFileUtils {

	/** 拍照等图片保存的目录，与 com.king.photo 的一致 */
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/DHB/Photo/";
	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 800;

	/** 保存为 SDPATH/picName.JPEG */
	public static void saveBitmap(Bitmap bm, String picName) {
		// Appends ".JPEG" to the name and writes it to the shared photo directory.
		saveBitmapWithUrl(bm, SDPATH, picName + ".JPEG");
	}

	/** 保存为 path/picName（JPEG），目录不存在时创建 */
	public static void saveBitmapWithUrl(Bitmap bm, String path, String picName) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, picName));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// The failure is only printed, so the caller gets no sign that no file was written.
			e.printStackTrace();
		}
	}

	/** 按比例压缩：读取本地图片，最长边缩到 MAX_SIDE 左右；读不了返回 null */
	public static Bitmap compByPro(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample keeps doubling while halving again would still leave the longer side at 800
		// or more. For 3000x2000, 3000/2 = 1500 gives 2, then 3000/4 = 750 stops, so the result is
		// about 1500 px. An unreadable file reports -1 sizes, keeps sample 1, and the second
		// decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG（质量 80）字节，用于上传 */
	public static byte[] bitMapTOByteArray(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** url 以 http 开头时从网络读取，否则当作本地文件；读不到返回 null。会阻塞，不要在主线程调用 */
	public static Bitmap getLocalOrNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		// The prefix check also sends https addresses to the network path.
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each wait up to 5 seconds before the call gives up with
			// null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
