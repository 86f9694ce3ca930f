/*
 * Caches a chat partner's display name, head photo and basic profile as a row of dhb_customer_info
 * keyed by customerId. DHBUtils.getCustomerNameAndUrl reads this table when the partner is not a
 * friend. It also builds unsaved instances with the three-argument constructor, both for friends
 * and for unknown users named "陌生人".
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 聊天对象（客户）的名字和头像，聊天界面按 customerId 查找
 */
@Table(name="dhb_customer_info")
public class CustomerInfo {
	@Id(column="customerId")
	private String customerId;	//客户ID，即对方的用户ID
	private String customerName;	//昵称
	private String headPhotoUrl;	//头像
	private String sex;	//性别
	private String province;	//省
	private String city;	//市

	/**
	 * The empty constructor lets the database layer create an instance before filling its fields
	 * from a row.
	 */
	public CustomerInfo() {
	}

	/**
	 * Sets only id, name and photo; sex, province and city stay null.
	 */
	public CustomerInfo(String customerId, String customerName, String headPhotoUrl) {
		this.customerId = customerId;
		this.customerName = customerName;
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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
}
