/*
 * Receiving address stored in the dhb_address_info table, keyed by addressId through the xUtils
 * annotations. It is passed between screens as a Parcelable and joined into display strings.
 * formatAddress builds on formatAddressDetail, so both skip null or empty parts the same way.
 * writeToParcel and CREATOR must keep the same order of the ten strings, from addressId to
 * isdefault.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 收货地址
 */
@Table(name="dhb_address_info")
public class AddressInfo implements Parcelable {
	/**
	 * Key column of the table, held as a String.
	 */
	@Id(column="addressId")
	private String addressId;	//地址ID
	private String userId;	//用户ID
	private String receiveName;	//收货人
	private String phoneNum;	//电话
	private String province;	//省
	private String city;	//市
	private String addressDetail;	//详细地址
	private String postCode;	//邮编
	private String createtime;	//创建时间
	private String isdefault;	//默认地址 "1"：是

	/**
	 * Used by CREATOR, which then assigns every field itself.
	 */
	public AddressInfo() {
	}

	/**
	 * The other six fields stay null here, and the format methods skip them.
	 */
	public AddressInfo(String addressId, String receiveName, String phoneNum, String addressDetail) {
		this.addressId = addressId;
		this.receiveName = receiveName;
		this.phoneNum = phoneNum;
		this.addressDetail = addressDetail;
	}

	/** 省 市 详细地址，空的部分略去 */
	public String formatAddressDetail() {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { province, city, addressDetail }) {
			if (s != null && s.length() > 0) {
				// A space goes before a part only when something is already written. With province
				// empty, city "A" and detail "B", the result is "A B".
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		return sb.toString();
	}

	/** 收货人 电话 省 市 详细地址（购买时显示和选择的地址） */
	public String formatAddress() {
		StringBuilder sb = new StringBuilder();
		// The joined detail counts as one part, so only a receiver and a phone give "name phone",
		// and all parts empty give "".
		for (String s : new String[] { receiveName, phoneNum, formatAddressDetail() }) {
			if (s != null && s.length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		return sb.toString();
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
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

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the same order createFromParcel reads them; changing one side alone shifts
		// every later field.
		dest.writeString(addressId);
		dest.writeString(userId);
		dest.writeString(receiveName);
		dest.writeString(phoneNum);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(addressDetail);
		dest.writeString(postCode);
		dest.writeString(createtime);
		dest.writeString(isdefault);
	}

	public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
		@Override
		public AddressInfo createFromParcel(Parcel source) {
			// Fields are read in write order and assigned directly.
			AddressInfo info = new AddressInfo();
			info.addressId = source.readString();
			info.userId = source.readString();
			info.receiveName = source.readString();
			info.phoneNum = source.readString();
			info.province = source.readString();
			info.city = source.readString();
			info.addressDetail = source.readString();
			info.postCode = source.readString();
			info.createtime = source.readString();
			info.isdefault = source.readString();
			return info;
		}

		@Override
		public AddressInfo[] newArray(int size) {
			// Used by the Parcelable framework to build typed arrays.
			return new AddressInfo[size];
		}
	};
}
