/*
 * A flat record of one skill order with its skill text, image links, both parties' photo links and
 * delivery details. Every field is a String, and only getTotalPay and getTotalCount parse numbers
 * out of them. xUtils stores it as a row of dhb_bbx_order_desc keyed by orderid. It travels
 * between Android components as a Parcelable: writeToParcel and CREATOR.createFromParcel copy each
 * field in one shared fixed order, so the two lists must stay aligned.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.jh.dhb.utils.Utils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * xUtils maps instances of this class to the dhb_bbx_order_desc table, using the field below as
 * its id column.
 */
@Table(name="dhb_bbx_order_desc")
public class SkillOrderDescEntity implements Parcelable{
	/**
	 * orderid is the row key, so saving two instances with the same orderid targets one row rather
	 * than two.
	 */
	@Id(column="orderid")
	private String orderid;  //订单id
	private String buycustomerid;  //买家customerid
	private String salecustomerid;  //卖家customerid
	private String skillid;  //技能id
	/**
	 * price and buycount hold whole numbers as text, because getTotalPay and getTotalCount read
	 * them with Integer.parseInt.
	 */
	private String price;  //技能单价
	private String buycount;  //购买数量
	private String status;  //订单状态
	
	private String createtime;   //创建时间
	private String createuserid;  //创建人的id
	
	private String skilltitle;  //技能标题
	private String skilldetail; //技能描述
	private String skilltype;  //技能类型
	
	
	private String imageurl1; //产品图片1
	private String timageurl1; //产品图片1
	private String imageurl2; //产品图片2
	private String timageurl2; //产品图片2
	private String imageurl3; //产品图片3
	private String timageurl3; //产品图片3
	
	
	private String bbxname;
	
	private String refundstatus;
	
	private String skillpricesuffix;  //价格的后缀
	private String needpost;  //是否需要邮寄
	private String addressdetail;  //地址
	private String addressid;  //地址id
	private String leavemsg;  //订单留言
	
	
	private String buyheadphotourl;  //买方头像
	private String saleheadphotourl;  //卖方头像
	
	private String buyername; //买家的名字 
	
	/**
	 * createFromParcel builds every instance through this constructor and then fills the fields
	 * directly; reflection-based mappers such as xUtils also need a no-argument constructor.
	 */
	public SkillOrderDescEntity() {
	}
	/**
	 * Only the buyer, seller and skill ids are set here; every other field stays null until a
	 * setter, the database or a Parcel fills it.
	 */
	public SkillOrderDescEntity(String buyCustomerid, String saleCustomerId, String skillId ){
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSkilltitle() {
		return skilltitle;
	}
	public void setSkilltitle(String skilltitle) {
		this.skilltitle = skilltitle;
	}
	public String getSkilldetail() {
		return skilldetail;
	}
	public void setSkilldetail(String skilldetail) {
		this.skilldetail = skilldetail;
	}
	public String getSkilltype() {
		return skilltype;
	}
	public void setSkilltype(String skilltype) {
		this.skilltype = skilltype;
	}
	public String getImageurl1() {
		return imageurl1;
	}
	public void setImageurl1(String imageurl1) {
		this.imageurl1 = imageurl1;
	}
	public String getTimageurl1() {
		return timageurl1;
	}
	public void setTimageurl1(String timageurl1) {
		this.timageurl1 = timageurl1;
	}
	public String getImageurl2() {
		return imageurl2;
	}
	public void setImageurl2(String imageurl2) {
		this.imageurl2 = imageurl2;
	}
	public String getTimageurl2() {
		return timageurl2;
	}
	public void setTimageurl2(String timageurl2) {
		this.timageurl2 = timageurl2;
	}
	public String getImageurl3() {
		return imageurl3;
	}
	public void setImageurl3(String imageurl3) {
		this.imageurl3 = imageurl3;
	}
	public String getTimageurl3() {
		return timageurl3;
	}
	public void setTimageurl3(String timageurl3) {
		this.timageurl3 = timageurl3;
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
	public String getBbxname() {
		return bbxname;
	}
	public void setBbxname(String bbxname) {
		this.bbxname = bbxname;
	}
	
	
	
	public String getRefundstatus() {
		return refundstatus;
	}
	public void setRefundstatus(String refundstatus) {
		this.refundstatus = refundstatus;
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


	public String getBuyheadphotourl() {
		return buyheadphotourl;
	}
	public void setBuyheadphotourl(String buyheadphotourl) {
		this.buyheadphotourl = buyheadphotourl;
	}
	public String getSaleheadphotourl() {
		return saleheadphotourl;
	}
	public void setSaleheadphotourl(String saleheadphotourl) {
		this.saleheadphotourl = saleheadphotourl;
	}
	public String getBuyername() {
		return buyername;
	}
	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}
	/**
	 * Returns 0 because the object carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Each field is written as a string, nulls included, in the order createFromParcel reads them
	 * back. A field added, dropped or moved in one list but not the other shifts every later value
	 * into the wrong field, with no error.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(orderid);
		parcel.writeString( buycustomerid);
		parcel.writeString( salecustomerid);
		parcel.writeString( skillid);
		parcel.writeString( price);
		parcel.writeString( buycount);
		parcel.writeString( status);
		parcel.writeString( createtime);
		parcel.writeString( createuserid);
		parcel.writeString( skilltitle);
		parcel.writeString( skilldetail);
		parcel.writeString( skilltype);
		parcel.writeString( imageurl1);
		parcel.writeString( timageurl1);
		parcel.writeString( imageurl2);
		parcel.writeString( timageurl2);
		parcel.writeString( imageurl3);
		parcel.writeString( timageurl3);
		parcel.writeString( bbxname);
		parcel.writeString( refundstatus);
		parcel.writeString( skillpricesuffix);
		parcel.writeString( needpost);
		parcel.writeString( addressdetail);
		parcel.writeString( addressid);
		parcel.writeString( leavemsg);
		parcel.writeString( buyheadphotourl);
		parcel.writeString( saleheadphotourl);
		parcel.writeString( buyername);
	}
	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel and to
	 * allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<SkillOrderDescEntity>  CREATOR= new  Creator<SkillOrderDescEntity>() {
		
		@Override
		public SkillOrderDescEntity[] newArray(int size) {
			return new SkillOrderDescEntity[size];
		}
		
		@Override
		public SkillOrderDescEntity createFromParcel(Parcel source) {
			// Fields are assigned directly, skipping the setters, in exactly the order
			// writeToParcel used.
			SkillOrderDescEntity bean = new SkillOrderDescEntity();
			bean.orderid = source.readString();
			bean.buycustomerid = source.readString();
			bean.salecustomerid = source.readString();
			bean.skillid = source.readString();
			bean.price = source.readString();
			bean.buycount = source.readString();
			bean.status = source.readString();
			bean.createtime = source.readString();
			bean.createuserid = source.readString();
			bean.skilltitle = source.readString();
			bean.skilldetail = source.readString();
			bean.skilltype = source.readString();
			bean.imageurl1 = source.readString();
			bean.timageurl1 = source.readString();
			bean.imageurl2 = source.readString();
			bean.timageurl2 = source.readString();
			bean.imageurl3 = source.readString();
			bean.timageurl3 = source.readString();
			bean.bbxname = source.readString();
			bean.refundstatus = source.readString();
			bean.skillpricesuffix = source.readString();
			bean.needpost = source.readString();
			bean.addressdetail = source.readString();
			bean.addressid = source.readString();
			bean.leavemsg = source.readString();
			bean.buyheadphotourl = source.readString();
			bean.saleheadphotourl = source.readString();
			
			// buyername is read last because writeToParcel writes it last.
			bean.buyername = source.readString();
			
			return bean;
		}
	};
	
	/**
	 * Total cost is price times buycount, formatted with the 金币 suffix. For example price "15" and
	 * buycount "3" give 15*3 = 45, so the result is "45金币". When Utils.isNotEmpty rejects a field,
	 * its value stays 0, so a missing count yields "0金币". A non-integer string such as "2.5" makes
	 * parseInt throw NumberFormatException.
	 */
	public String getTotalPay(){
		int mPrice = 0;
		int mBuyCount = 0;
		if(Utils.isNotEmpty(price)){
			mPrice = Integer.parseInt(price);
		}
		if(Utils.isNotEmpty(buycount)){
			mBuyCount = Integer.parseInt(buycount);
		}
		
		// The product uses int arithmetic, so a result above Integer.MAX_VALUE wraps to a negative
		// number before it is formatted.
		String temp = String.valueOf(mPrice*mBuyCount);
		return temp+"金币";
	}
	
	/**
	 * Only buycount is used here; price plays no part. For example buycount "4" gives "共计4个商品", an
	 * empty value gives "共计0个商品", and non-numeric text throws NumberFormatException.
	 */
	public String getTotalCount(){
		int mBuyCount = 0;
		if(Utils.isNotEmpty(buycount)){
			mBuyCount = Integer.parseInt(buycount);
		}
		
		return "共计"+mBuyCount+"个商品";
	}
}
