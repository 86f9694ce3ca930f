/*
 * Describes one nearby user or provider as shown in a list: identity, photo, order-taking state,
 * location, school, signature, distance, labels, grade and the sales, skill and like counts. Rows
 * live in the xUtils table dhb_nearby_info keyed by customerid. The object can be passed between
 * Android components as a Parcelable, with the parcel order shared by writeToParcel and CREATOR.
 * The format methods turn the stored count strings into display text.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;

@Table(name="dhb_nearby_info")
public class NearByCustomerInfo implements Parcelable{
	@Id(column="customerid")
	private String customerid;
	private String customername;
	/**
	 * enable is the only int among the stored values, and it is written with writeInt in third
	 * place in the parcel.
	 */
	private int enable;
	private String headphotourl;
	private String fileid;
	private String isabpp;//接单状态
	
	private String sex;
	private String province;
	private String city;//城市
	private String schoolname;//院校
	private String signature;//签名
	private String distance;//距离
	private String labelnames;//标签名称
	private String bbxgrade;//等级
	/**
	 * The counts are kept as strings and shown as received, so they are never parsed or checked as
	 * numbers.
	 */
	private String salescount;//销量
	private String skillcount;//技能数量
	private String zancount;//点赞数量
	/**
	 * skillList is neither stored in the table nor written to the parcel, so a copy rebuilt from a
	 * parcel gets a fresh empty list from this initializer.
	 */
	@Transient
	private ArrayList<String> skillList = new ArrayList<String>();//技能列表
	
	public String getCustomerid() {
		return customerid;
	}
	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getHeadphotourl() {
		return headphotourl;
	}
	public void setHeadphotourl(String headphotourl) {
		this.headphotourl = headphotourl;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getIsabpp() {
		return isabpp;
	}
	public void setIsabpp(String isabpp) {
		this.isabpp = isabpp;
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
	public String getSchoolname() {
		return schoolname;
	}
	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getLabelnames() {
		return labelnames;
	}
	public void setLabelnames(String labelnames) {
		this.labelnames = labelnames;
	}
	public String getBbxgrade() {
		return bbxgrade;
	}
	public void setBbxgrade(String bbxgrade) {
		this.bbxgrade = bbxgrade;
	}
	public String getSalescount() {
		return salescount;
	}
	public void setSalescount(String salescount) {
		this.salescount = salescount;
	}
	public String getSkillcount() {
		return skillcount;
	}
	public void setSkillcount(String skillcount) {
		this.skillcount = skillcount;
	}
	/**
	 * Returns the live list rather than a copy, so changes made by the caller change this object.
	 */
	public ArrayList<String> getSkillList() {
		return skillList;
	}
	/**
	 * Accepts null, after which getSkillList returns null instead of an empty list.
	 */
	public void setSkillList(ArrayList<String> skillList) {
		this.skillList = skillList;
	}
	
	public String getZancount() {
		return zancount;
	}
	public void setZancount(String zancount) {
		this.zancount = zancount;
	}
	public static final Parcelable.Creator<NearByCustomerInfo> CREATOR = new Creator<NearByCustomerInfo>(){

		@Override
		public NearByCustomerInfo createFromParcel(Parcel source) {
			NearByCustomerInfo model = new NearByCustomerInfo();
			model.customerid = source.readString();
			model.customername = source.readString();
			model.enable = source.readInt();
			model.headphotourl = source.readString();
			model.fileid = source.readString();
			model.isabpp = source.readString();
			model.sex = source.readString();
			model.province = source.readString();
			model.city = source.readString();
			model.schoolname = source.readString();
			model.signature = source.readString();
			model.distance = source.readString();
			model.labelnames = source.readString();
			model.bbxgrade = source.readString();
			model.salescount = source.readString();
			model.skillcount = source.readString();
			model.zancount = source.readString();
			return model;
		}

		@Override
		public NearByCustomerInfo[] newArray(int size) {
			return new NearByCustomerInfo[size];
		}
		
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(customerid);
		dest.writeString(customername);
		dest.writeInt(enable);
		dest.writeString(headphotourl);
		dest.writeString(fileid);
		dest.writeString(isabpp);
		dest.writeString(sex);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(schoolname);
		dest.writeString(signature);
		dest.writeString(distance);
		dest.writeString(labelnames);
		dest.writeString(bbxgrade);
		dest.writeString(salescount);
		dest.writeString(skillcount);
		dest.writeString(zancount);
	}
	
	/**
	 * Builds the label by string concatenation, with two spaces after the prefix. A salescount of
	 * "12" gives "销量  12", and a null count gives the literal text "null" after the prefix.
	 */
	public String formatSalesCount(){
		String value = "";
		value = value + "销量  " + salescount;
		return value;
		
	}
	/**
	 * Puts the count between a prefix and a suffix. A skillcount of "3" gives "提供 3 项服务".
	 */
	public String formatSkillCount(){
		String value = "";
		value = value + "提供 " + skillcount + " 项服务";
		return value;
	}
	/**
	 * A zancount of "5" gives "赞 5"; like the other format methods, it does not check for null.
	 */
	public String formatZanCount(){
		String value = "";
		value = value + "赞 " + zancount;
		return value;
	}
}
