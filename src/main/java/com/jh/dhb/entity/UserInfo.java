/*
 * The logged-in user's own profile, stored as one row of dhb_user_info keyed by userId. It holds
 * profile text, yes/no flags kept as strings, and several int counters. The class has only plain
 * accessors and no logic, so any rule between fields, such as usable totals against overall
 * totals, is kept elsewhere if at all.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录用户自己的资料（我的），按 userId 保存一行
 */
@Table(name="dhb_user_info")
public class UserInfo {
	/**
	 * Saving again with the same userId targets the same row, which is how a single row per user
	 * is kept.
	 */
	@Id(column="userId")
	private String userId;	//用户ID
	private String account;	//账号
	private String userName;	//昵称
	private String headPhotoUrl;	//头像
	private String phoneNum;	//电话
	private String sex;	//性别
	private String province;	//省
	private String city;	//市
	private String addressDetail;	//详细地址
	private String schoolName;	//院校
	private String signature;	//个性签名
	/**
	 * The flag is a string, so compare it with "1".equals(...); a null value means not set.
	 */
	private String isAbpp;	//是否帮帮侠 "1"：是
	/**
	 * Also a string flag, with no value checks here.
	 */
	private String hasChangeAccount;	//是否改过账号
	/**
	 * Int counters default to 0 when never set, so a missing value and a real zero look the same.
	 */
	private int totalGold;	//金币总数
	private int totalPoints;	//积分总数
	/**
	 * Usable gold is stored apart from the total; nothing in this class keeps it at or below
	 * totalGold.
	 */
	private int totalUsableGold;	//可用金币
	/**
	 * Usable points likewise sit beside totalPoints with no link enforced here.
	 */
	private int totalUsablePoints;	//可用积分
	/**
	 * Count of friends who helped this user, set from outside as a plain int.
	 */
	private int helpedMeFriendsCount;	//帮过我的好友数
	private int ihelpedFriendsCount;	//我帮过的好友数
	private int zancount;	//帮帮侠被赞数
	private int salescount;	//帮帮侠销量

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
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

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIsAbpp() {
		return isAbpp;
	}

	public void setIsAbpp(String isAbpp) {
		this.isAbpp = isAbpp;
	}

	public String getHasChangeAccount() {
		return hasChangeAccount;
	}

	public void setHasChangeAccount(String hasChangeAccount) {
		this.hasChangeAccount = hasChangeAccount;
	}

	public int getTotalGold() {
		return totalGold;
	}

	public void setTotalGold(int totalGold) {
		this.totalGold = totalGold;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public int getTotalUsableGold() {
		return totalUsableGold;
	}

	public void setTotalUsableGold(int totalUsableGold) {
		this.totalUsableGold = totalUsableGold;
	}

	public int getTotalUsablePoints() {
		return totalUsablePoints;
	}

	public void setTotalUsablePoints(int totalUsablePoints) {
		this.totalUsablePoints = totalUsablePoints;
	}

	public int getHelpedMeFriendsCount() {
		return helpedMeFriendsCount;
	}

	public void setHelpedMeFriendsCount(int helpedMeFriendsCount) {
		this.helpedMeFriendsCount = helpedMeFriendsCount;
	}

	public int getIhelpedFriendsCount() {
		return ihelpedFriendsCount;
	}

	public void setIhelpedFriendsCount(int ihelpedFriendsCount) {
		this.ihelpedFriendsCount = ihelpedFriendsCount;
	}

	public int getZancount() {
		return zancount;
	}

	public void setZancount(int zancount) {
		this.zancount = zancount;
	}

	public int getSalescount() {
		return salescount;
	}

	public void setSalescount(int salescount) {
		this.salescount = salescount;
	}
}
