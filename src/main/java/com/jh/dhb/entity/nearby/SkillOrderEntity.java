/*
 * A compact order record holding the ids of buyer, seller and skill, plus price, count, status,
 * creation data, skill title and delivery details, all as Strings. xUtils stores it as a row of
 * dhb_bbx_order keyed by orderid. It is Parcelable: writeToParcel and CREATOR.createFromParcel
 * copy each field in one shared order, which is the only link between the two lists. Unlike the
 * detail entity it has no image, photo or refund fields and no computed totals.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * xUtils maps this class to the dhb_bbx_order table; the annotated orderid below is the id column.
 */
@Table(name="dhb_bbx_order")
public class SkillOrderEntity implements Parcelable{
	/**
	 * Rows are matched by orderid, so one orderid corresponds to one stored order.
	 */
	@Id(column="orderid")
	private String orderid;  //订单id
	private String buycustomerid;  //买家customerid
	private String salecustomerid;  //卖家customerid
	private String skillid;  //技能id
	/**
	 * price and buycount are plain text here; nothing in this class parses or checks them.
	 */
	private String price;  //技能单价
	private String buycount;  //购买数量
	private String status;  //订单状态
	private String createtime;   //创建时间
	private String createuserid;  //创建人的id
	
	
	private String skillpricesuffix;  //价格的后缀
	private String needpost;  //是否需要邮寄
	private String addressdetail;  //地址
	private String addressid;  //地址id
	private String leavemsg;  //订单留言
	
	private String skilltitle;  //技能名称
	
	/**
	 * createFromParcel builds instances through this constructor before setting fields, and
	 * reflection-based mappers such as xUtils also need it.
	 */
	public SkillOrderEntity() {
	}
	/**
	 * Only the three ids are set; the order id, status and everything else stay null until
	 * assigned.
	 */
	public SkillOrderEntity(String buyCustomerid, String saleCustomerId, String skillId ){
		this.buycustomerid = buyCustomerid;
		this.salecustomerid = saleCustomerId;
		this.skillid = skillId;
	}
	
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getBuycustomerid() {
		return buycustomerid;
	}
	public void setBuycustomerid(String buycustomerid) {
		this.buycustomerid = buycustomerid;
	}
	public String getSalecustomerid() {
		return salecustomerid;
	}
	public void setSalecustomerid(String salecustomerid) {
		this.salecustomerid = salecustomerid;
	}
	public String getSkillid() {
		return skillid;
	}
	public void setSkillid(String skillid) {
		this.skillid = skillid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCreateuserid() {
		return createuserid;
	}
	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBuycount() {
		return buycount;
	}
	public void setBuycount(String buycount) {
		this.buycount = buycount;
	}
	
	
	public String getSkillpricesuffix() {
		return skillpricesuffix;
	}
	public void setSkillpricesuffix(String skillpricesuffix) {
		this.skillpricesuffix = skillpricesuffix;
	}
	public String getNeedpost() {
		return needpost;
	}
	public void setNeedpost(String needpost) {
		this.needpost = needpost;
	}
	public String getSkilltitle() {
		return skilltitle;
	}
	public void setSkilltitle(String skilltitle) {
		this.skilltitle = skilltitle;
	}
	public String getAddressdetail() {
		return addressdetail;
	}
	public void setAddressdetail(String addressdetail) {
		this.addressdetail = addressdetail;
	}
	public String getAddressid() {
		return addressid;
	}
	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}
	public String getLeavemsg() {
		return leavemsg;
	}
	public void setLeavemsg(String leavemsg) {
		this.leavemsg = leavemsg;
	}
	
	/**
	 * Returns 0 since only strings are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Here skillpricesuffix precedes skilltitle, and createFromParcel reads them in that same
	 * order; any reorder must be applied to both lists or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString( orderid);
		parcel.writeString( buycustomerid);
		parcel.writeString( salecustomerid);
		parcel.writeString( skillid);
		parcel.writeString( price);
		parcel.writeString( buycount);
		parcel.writeString( status);
		parcel.writeString( createtime);
		parcel.writeString( createuserid);
		parcel.writeString( skillpricesuffix);
		parcel.writeString( skilltitle);
		
		parcel.writeString( needpost);
		parcel.writeString( addressdetail);
		parcel.writeString( addressid);
		parcel.writeString( leavemsg);
	}
	/**
	 * Android finds this CREATOR by name when unparcelling a SkillOrderEntity or an array of them.
	 */
	public static final Parcelable.Creator<SkillOrderEntity>  CREATOR= new  Creator<SkillOrderEntity>() {
		
		@Override
		public SkillOrderEntity[] newArray(int size) {
			return new SkillOrderEntity[size];
		}
		
		@Override
		public SkillOrderEntity createFromParcel(Parcel source) {
			// Reads must mirror writeToParcel one for one, since a Parcel carries no field names.
			SkillOrderEntity bean = new SkillOrderEntity();
			bean.orderid = source.readString();
			bean.buycustomerid = source.readString();
			bean.salecustomerid = source.readString();
			bean.skillid = source.readString();
			bean.price = source.readString();
			bean.buycount = source.readString();
			bean.status = source.readString();
			bean.createtime = source.readString();
			bean.createuserid = source.readString();
			bean.skillpricesuffix = source.readString();
			bean.skilltitle = source.readString();
			
			bean.needpost = source.readString();
			bean.addressdetail = source.readString();
			bean.addressid = source.readString();
			bean.leavemsg = source.readString();
			return bean;
		}
	};
}
