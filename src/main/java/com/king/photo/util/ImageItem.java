package com.king.photo.util;

import android.graphics.Bitmap;

/**
 * One picked (or pickable) image: its MediaStore id (or a number given by the album), its file
 * and, once decoded, its bitmap.
 */
public class ImageItem {
	private String imageId;
	private String imagePath;
	private Bitmap bitmap;
	private boolean isSelected = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** The bitmap set by the caller, or else the file decoded (at most 1000 px a side) once. */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			try {
				bitmap = Bimp.revitionImageSize(imagePath);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
