package com.king.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked so far, shared by the screen that asks for photos, the album, the gallery and
 * the camera result. The asking screen clears both fields when it closes.
 */
public class Bimp {
	/** How many of tempSelectBitmap have their bitmap decoded already (see GridAdapter.update). */
	public static int max = 0;
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** Decodes the file, halving it until no side is above 1000 px. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		return decode(path, 1000);
	}

	/**
	 * Decodes the file, halving it until no side is above maxSide px; IOException when unreadable.
	 * Reads through its own stream (not decodeFile) so it also runs on the JVM under Robolectric.
	 */
	public static Bitmap decode(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		read(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > maxSide
				|| options.outHeight / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = read(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	private static Bitmap read(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
