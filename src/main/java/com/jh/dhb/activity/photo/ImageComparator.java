/*
 * Orders ImageItem values by numeric image id, largest first; non-numeric ids throw
 * NumberFormatException.
 */
package com.jh.dhb.activity.photo;

import com.king.photo.util.ImageItem;

import java.util.Comparator;

public class ImageComparator implements Comparator<ImageItem> {

	@Override
	public int compare(ImageItem lhs, ImageItem rhs) {
		return (Integer.parseInt(lhs.getImageId()) > Integer.parseInt(rhs
				.getImageId()) ? -1 : 1);
	}

}
