/*
 * Holds one friend relation as seen by the signed-in user: the user's own ID, the friend's ID and
 * name, the relation and status, and profile data such as photo, sex, province, city, school,
 * newest task and a remark name. Rows live in the xUtils table dhb_friend_info keyed by friendId.
 * The object can be passed between Android components as a Parcelable. CREATOR and writeToParcel
 * share one order of fourteen strings that differs from the order in which the fields are
 * declared.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="dhb_friend_info")
public class FriendEntity implements Parcelable{
	/**
	 * friendId is the row key; it is separate from friendUserId, which holds the friend's own user
	 * ID.
	 */
	@Id(column="friendId")
	private String friendId;
	private String userId;	//用户ID 自己的ID
	private String friendUserId;	//好友ID
	private String friendName;	//好友名字
	private String relationShip;	//好友用户关系
	private String friendStatus;//好友状态
	/**
	 * sortLetters holds the first pinyin letter of the name, used to group and sort the friend
	 * list; it is only stored here and is never computed in this class.
	 */
	private String sortLetters;	//显示数据拼音的首字母
	private String headPhotoUrl;	//头像
	private String sex;	//性别
	private String province;
	private String city;//城市
	private String schoolName;//院校
	private String newestTaskDetail;//最新任务
	private String remarkName;//备注名
	
	

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendUserId() {
		return friendUserId;
	}

	public void setFriendUserId(String friendUserId) {
		this.friendUserId = friendUserId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNewestTaskDetail() {
		return newestTaskDetail;
	}

	public void setNewestTaskDetail(String newestTaskDetail) {
		this.newestTaskDetail = newestTaskDetail;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public static final Parcelable.Creator<FriendEntity> CREATOR = new Creator<FriendEntity>(){

		@Override
		public FriendEntity createFromParcel(Parcel source) {
			
			FriendEntity model = new FriendEntity();
			model.friendId = source.readString();
			model.userId = source.readString();
			model.friendUserId = source.readString();
			model.friendName  = source.readString();
			model.headPhotoUrl = source.readString();
			model.relationShip = source.readString();
			model.friendStatus  = source.readString();
			model.sortLetters  = source.readString();
			model.sex = source.readString();
			model.province = source.readString();
			model.city = source.readString();
			model.schoolName = source.readString();
			model.newestTaskDetail = source.readString();
			model.remarkName = source.readString();
			return model;
		}

		@Override
		public FriendEntity[] newArray(int size) {
			return new FriendEntity[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(friendId);
		dest.writeString(userId);
		dest.writeString(friendUserId);
		dest.writeString(friendName);
		dest.writeString(headPhotoUrl);
		dest.writeString(relationShip);
		dest.writeString(friendStatus);
		dest.writeString(sortLetters);
		dest.writeString(sex);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(schoolName);
		dest.writeString(newestTaskDetail);
		dest.writeString(remarkName);
	}

}
