package com.king.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** Saves photos where the screens that take them look for them: <external storage>/DHB/Photo/. */
public class FileUtils {

	/** Writes bm as <external storage>/DHB/Photo/<picName>.JPEG and returns that path, or null when it fails. */
	public static String saveBitmap(Bitmap bm, String picName) {
		File f = new File(Environment.getExternalStorageDirectory() + "/DHB/Photo/" + picName + ".JPEG");
		try {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return f.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
