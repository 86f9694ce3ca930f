/*
 * Shipment record for sending an item: courier number and name, a note, two sets of three image
 * strings, a creation time and the linked order id. xUtils maps it to table dhb_send_goods_msg
 * keyed on goodsid. Parcelable carries it between Android components, with writeToParcel and
 * CREATOR sharing one field order. Two constructors cover the empty case used by the parcel reader
 * and the number-plus-note case.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 发件的评价信息实体类
 */
@Table(name = "dhb_send_goods_msg")
public class SendGoodsMsg implements Parcelable {
    /** 用户发件id */
    @Id(column = "goodsid")
    private String goodsid;
    /** 保丙携单号 */
    private String couriernumber;
    /** 备注 */
    private String description;
    /** 图片1 */
    private String imageurl1;
    /** 图片2 */
    private String imageurl2;
    /** 图片3 */
    private String imageurl3;
    /** 图片1 */
    private String timageurl1;
    /** 图片2 */
    private String timageurl2;
    /** 图片3 */
    private String timageurl3;

    /**
     * Creation time is kept as a string; its format is whatever the setter or the parcel supplies.
     */
    private String createtime;
    /** 用户对应的收件id */
    private String orderid;
    /** 快递公司名称 */
    private String couriername;

    /**
     * createFromParcel starts from this empty instance and fills it field by field.
     */
    public SendGoodsMsg() {
    }
    
    /**
     * Sets only the courier number and note; ids, images, time and courier name stay null.
     */
    public SendGoodsMsg(String couriernumber, String description) {
        this.couriernumber = couriernumber;
        this.description = description;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getCouriernumber() {
        return couriernumber;
    }

    public void setCouriernumber(String couriernumber) {
        this.couriernumber = couriernumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Order id ties this shipment to its receiving record; it is returned as stored, and is null
     * if never set.
     */
    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * Courier company name is stored as given, with no lookup or validation.
     */
    public String getCouriername() {
        return couriername;
    }

    public void setCouriername(String couriername) {
        this.couriername = couriername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes eleven strings in a fixed order; this sequence is the parcel format read back by
        // createFromParcel, so a field added, dropped or moved here must change there in the same
        // place or every later value shifts.
        parcel.writeString(goodsid);
        parcel.writeString(couriernumber);
        parcel.writeString(description);
        parcel.writeString(imageurl1);
        parcel.writeString(imageurl2);
        parcel.writeString(imageurl3);
        parcel.writeString(timageurl1);
        parcel.writeString(timageurl2);
        parcel.writeString(timageurl3);
        parcel.writeString(createtime);
        parcel.writeString(couriername);
    }

    public static final Creator<SendGoodsMsg> CREATOR = new Creator<SendGoodsMsg>() {
        @Override
        public SendGoodsMsg createFromParcel(Parcel parcel) {
            // Reads in exactly the write order; a null string written comes back as null.
            SendGoodsMsg entity = new SendGoodsMsg();
            entity.goodsid = parcel.readString();
            entity.couriernumber = parcel.readString();
            entity.description = parcel.readString();
            entity.imageurl1 = parcel.readString();
            entity.imageurl2 = parcel.readString();
            entity.imageurl3 = parcel.readString();
            entity.timageurl1 = parcel.readString();
            entity.timageurl2 = parcel.readString();
            entity.timageurl3 = parcel.readString();
            entity.createtime = parcel.readString();
            entity.couriername = parcel.readString();
            return entity;
        }

        @Override
        public SendGoodsMsg[] newArray(int i) {
            // Array of the requested length with every slot null.
            return new SendGoodsMsg[i];
        }
    };
}
