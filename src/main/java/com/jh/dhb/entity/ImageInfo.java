/*
 * Describes one image of a task, stored as a row of dhb_image_info keyed by fileId and tied to its
 * task through iTaskId, the column that DHBUtils.getImageInfoList filters on. The class is
 * Parcelable so it can travel inside a task between screens. writeToParcel writes the four strings
 * in a fixed order and CREATOR reads them back in that same order, so a new field has to be added
 * at the same position in both.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 任务的图片，按 iTaskId 查找；随 TaskInfoEntity 一起放进 Parcel
 */
@Table(name="dhb_image_info")
public class ImageInfo implements Parcelable {
	@Id(column="fileId")
	private String fileId;	//图片ID
	private String imageUrl;	//图片地址（相对服务器地址）
	private String thumbnailImageUrl;	//缩略图地址
	/**
	 * Links the image to its task; it is written last in the parcel.
	 */
	private String iTaskId;	//所属任务ID

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getiTaskId() {
		return iTaskId;
	}

	public void setiTaskId(String iTaskId) {
		this.iTaskId = iTaskId;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is fileId, imageUrl, thumbnailImageUrl, iTaskId; createFromParcel below must
	 * read in exactly this order or the values shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileId);
		dest.writeString(imageUrl);
		dest.writeString(thumbnailImageUrl);
		dest.writeString(iTaskId);
	}

	/**
	 * CREATOR rebuilds an instance through the empty constructor and assigns the fields directly
	 * in write order.
	 */
	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
		@Override
		public ImageInfo createFromParcel(Parcel source) {
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.fileId = source.readString();
			imageInfo.imageUrl = source.readString();
			imageInfo.thumbnailImageUrl = source.readString();
			imageInfo.iTaskId = source.readString();
			return imageInfo;
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};
}
