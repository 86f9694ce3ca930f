/*
 * Skill listing record held as strings: title, detail, price with suffix and type, image
 * references, flags, creator and customer ids, author name, photo and sex, and like, sales and
 * visit counts. xUtils maps it to table dhb_bbx_skill keyed on skillid, with zanstatus excluded as
 * @Transient. Parcelable carries it between Android components through writeToParcel and CREATOR,
 * which share one field order. formatPrice builds the display price from the price and its suffix.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 保丙携技能信息实体类
 */
@Table(name = "dhb_bbx_skill")
public class BbxSkillEntity implements Parcelable {
    /** 技能id */
    @Id(column = "skillid")
    private String skillid;
    /** 技能标题 */
    private String skilltitle;
    /** 技能详情 */
    private String skilldetail;
    /** 技能报价 */
    private String skillprice;
    /** 技能类型 */
    private String skilltype;
    /** 技能类型描述 */
    private String skilltypedesc;
    /** 技能发布时上传图片1 */
    private String imageurl1;
    /** 技能发布是上传图片2 */
    private String imageurl2;
    /** 技能发布是上传图片3 */
    private String imageurl3;
    /** 是否专业技能（0-否，1-是） */
    private String isprof;
    /** 报价类型（1-技能报价，2-面议） */
    private String pricetype;
    /** 创建时间 */
    private String createtime;
    /** 创建者id */
    private String createuserid;
    /** 创建用户id */
    private String customerid;
    /** 技能报价后缀 */
    private String skillpricesuffix;
    /** 是否需要邮寄 */
    private String needpost;
    /** 用户名 */
    private String customername;
    /** 用户头像 */
    private String headphotourl;

    /** 性别 */
    private String sex;

    /**
     * Three more image strings set and read through their own accessors; nothing in this class
     * links them to imageurl1 to imageurl3.
     */
    private String timageurl1;
    private String timageurl2;
    private String timageurl3;

    /** 点赞次数 */
    private String zancount;
    /** 点赞状态（1-已点赞，0-未点赞）,当前用户在附近用户列表是否在此条记录发布之后对此机型执行过点赞操作 */
    @Transient
    private String zanstatus;
    
    /**总下单    */
    private String salescount;
    
    /** 总访问    */
    private String visitcount;

    public String getSkillid() {
        return skillid;
    }

    public void setSkillid(String skillid) {
        this.skillid = skillid;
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

    public String getSkillprice() {
        return skillprice;
    }

    public void setSkillprice(String skillprice) {
        this.skillprice = skillprice;
    }

    public String getSkilltype() {
        return skilltype;
    }

    public void setSkilltype(String skilltype) {
        this.skilltype = skilltype;
    }

    public String getSkilltypedesc() {
        return skilltypedesc;
    }

    public void setSkilltypedesc(String skilltypedesc) {
        this.skilltypedesc = skilltypedesc;
    }

    public String getImageurl1() {
        return imageurl1;
    }

    public void setImageurl1(String imageurl1) {
        this.imageurl1 = imageurl1;
    }

    public String getImageurl2() {
        return imageurl2;
    }

    public void setImageurl2(String imageurl2) {
        this.imageurl2 = imageurl2;
    }

    public String getImageurl3() {
        return imageurl3;
    }

    public void setImageurl3(String imageurl3) {
        this.imageurl3 = imageurl3;
    }

    /**
     * Returns the raw flag string ('0' or '1' per the field comment) with no parsing or default,
     * so null comes back when unset.
     */
    public String getIsprof() {
        return isprof;
    }

    public void setIsprof(String isprof) {
        this.isprof = isprof;
    }

    /**
     * Raw price type code; formatPrice does not read it, so a caller showing a negotiable price
     * ('2' per the field comment) must check it first.
     */
    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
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

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getTimageurl1() {
        return timageurl1;
    }

    public void setTimageurl1(String timageurl1) {
        this.timageurl1 = timageurl1;
    }

    public String getTimageurl2() {
        return timageurl2;
    }

    public void setTimageurl2(String timageurl2) {
        this.timageurl2 = timageurl2;
    }

    public String getTimageurl3() {
        return timageurl3;
    }

    public void setTimageurl3(String timageurl3) {
        this.timageurl3 = timageurl3;
    }

    /**
     * Like count kept as text; callers parse it themselves and get null or non-numeric values
     * unchanged.
     */
    public String getZancount() {
        return zancount;
    }

    public void setZancount(String zancount) {
        this.zancount = zancount;
    }

    public String getZanstatus() {
        return zanstatus;
    }

    public void setZanstatus(String zanstatus) {
        this.zanstatus = zanstatus;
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

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getHeadphotourl() {
        return headphotourl;
    }

    public void setHeadphotourl(String headphotourl) {
        this.headphotourl = headphotourl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

	/**
	 * Sales and visit counts are text like the like count and need the same parsing by callers.
	 */
	public String getSalescount() {
		return salescount;
	}

	public void setSalescount(String salescount) {
		this.salescount = salescount;
	}

	public String getVisitcount() {
		return visitcount;
	}

	public void setVisitcount(String visitcount) {
		this.visitcount = visitcount;
	}

	@Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes 22 strings; this sequence is the parcel format, and createFromParcel reads the
        // same sequence, so a field added, removed or moved here must change there too or later
        // values land in the wrong fields.
        parcel.writeString(skillid);
        parcel.writeString(skilltitle);
        parcel.writeString(skilldetail);
        parcel.writeString(skillprice);
        parcel.writeString(skilltype);
        parcel.writeString(skilltypedesc);
        parcel.writeString(imageurl1);
        parcel.writeString(imageurl2);
        parcel.writeString(imageurl3);
        parcel.writeString(isprof);
        parcel.writeString(pricetype);
        parcel.writeString(createtime);
        parcel.writeString(createuserid);
        parcel.writeString(customerid);
        parcel.writeString(skillpricesuffix);
        parcel.writeString(needpost);
        parcel.writeString(customername);
        parcel.writeString(headphotourl);
        parcel.writeString(sex);
        parcel.writeString(zancount);
        parcel.writeString(salescount);
        parcel.writeString(visitcount);
    }

    public static final Creator<BbxSkillEntity> CREATOR = new Creator<BbxSkillEntity>() {
        @Override
        public BbxSkillEntity createFromParcel(Parcel parcel) {
            // Built with the no-arg constructor and filled in write order; a string written as
            // null reads back as null.
            BbxSkillEntity bbxSkillEntity = new BbxSkillEntity();
            bbxSkillEntity.skillid = parcel.readString();
            bbxSkillEntity.skilltitle = parcel.readString();
            bbxSkillEntity.skilldetail = parcel.readString();
            bbxSkillEntity.skillprice = parcel.readString();
            bbxSkillEntity.skilltype = parcel.readString();
            bbxSkillEntity.skilltypedesc = parcel.readString();
            bbxSkillEntity.imageurl1 = parcel.readString();
            bbxSkillEntity.imageurl2 = parcel.readString();
            bbxSkillEntity.imageurl3 = parcel.readString();
            bbxSkillEntity.isprof = parcel.readString();
            bbxSkillEntity.pricetype = parcel.readString();
            bbxSkillEntity.createtime = parcel.readString();
            bbxSkillEntity.createuserid = parcel.readString();
            bbxSkillEntity.customerid = parcel.readString();
            bbxSkillEntity.skillpricesuffix = parcel.readString();
            bbxSkillEntity.needpost = parcel.readString();
            bbxSkillEntity.customername = parcel.readString();
            bbxSkillEntity.headphotourl = parcel.readString();
            bbxSkillEntity.sex = parcel.readString();
            bbxSkillEntity.zancount = parcel.readString();
            bbxSkillEntity.salescount = parcel.readString();
            bbxSkillEntity.visitcount = parcel.readString();
            return bbxSkillEntity;
        }

        @Override
        public BbxSkillEntity[] newArray(int i) {
            // Array of the requested length with every slot null.
            return new BbxSkillEntity[i];
        }
    };

    /**
     * Needed by createFromParcel, which builds an empty instance before filling it.
     */
    public BbxSkillEntity() {
    }

    /**
     * Sets the two fields formatPrice reads plus the title and price type; every other field stays
     * null.
     */
    public BbxSkillEntity(String skillTitle, String skillPrice, String skillpricesuffix, String priceType) {
        this.skilltitle = skillTitle;
        this.skillprice = skillPrice;
        this.skillpricesuffix = skillpricesuffix;
        this.pricetype = priceType;
    }

    /**
     * 格式化价格显示（金币 / 报价后缀）
     * @return 格式化后的价格
     */
    public String formatPrice() {
        // Concatenates price, the word 金币, ' / ' and the suffix: price '50' with suffix '次' gives
        // '50金币 / 次'; a null price or suffix shows up as the text 'null', because StringBuilder
        // appends null that way.
        StringBuilder builder = new StringBuilder();
        builder.append(skillprice).append("金币").append(" / ").append(skillpricesuffix);
        return builder.toString();
    }
}
