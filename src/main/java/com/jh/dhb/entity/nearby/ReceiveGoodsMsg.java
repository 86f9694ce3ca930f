/*
 * Evaluation record for a received item: comment text, star level, order id, creation time and a
 * bbxid, all strings. xUtils maps it to table dhb_receive_goods_msg keyed on evaluationid.
 * Parcelable moves it between Android components, with writeToParcel and CREATOR kept in one field
 * order.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 收件的评价信息实体类
 */
@Table(name = "dhb_receive_goods_msg")
public class ReceiveGoodsMsg implements Parcelable {
    /** 评价id */
    @Id(column = "evaluationid")
    private String evaluationid;
    /** 评价内容 */
    private String evaluation;
    /** 评价等级 */
    private String starslevel;
    /** 订单ID */
    private String orderid;
    /** 创建时间 */
    private String createtime;
    /** 保丙携id */
    private String bbxid;
    
    /**
     * Used by createFromParcel to get an empty instance before filling it.
     */
    public ReceiveGoodsMsg() {
    }
    
    /**
     * Sets just the text and star level; the ids and time stay null until set.
     */
    public ReceiveGoodsMsg(String evaluation, String starsLevel) {
        this.evaluation = evaluation;
        this.starslevel = starsLevel;
    }

    public String getEvaluationid() {
        return evaluationid;
    }

    public void setEvaluationid(String evaluationid) {
        this.evaluationid = evaluationid;
    }
    
    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }
    
    /**
     * Star level is returned as stored text; no range check is made here.
     */
    public String getStarslevel() {
        return starslevel;
    }

    public void setStarslevel(String starslevel) {
        this.starslevel = starslevel;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    
    public String getBbxid() {
        return bbxid;
    }

    public void setBbxid(String bbxid) {
        this.bbxid = bbxid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes five strings in a fixed order; createFromParcel reads the same order, so any edit
        // here must be mirrored there.
        parcel.writeString(evaluationid);
        parcel.writeString(evaluation);
        parcel.writeString(starslevel);
        parcel.writeString(orderid);
        parcel.writeString(bbxid);
    }

    public static final Creator<ReceiveGoodsMsg> CREATOR = new Creator<ReceiveGoodsMsg>() {
        @Override
        public ReceiveGoodsMsg createFromParcel(Parcel parcel) {
            // Fields are assigned directly in write order; a null string round-trips as null.
            ReceiveGoodsMsg entity = new ReceiveGoodsMsg();
            entity.evaluationid = parcel.readString();
            entity.evaluation = parcel.readString();
            entity.starslevel = parcel.readString();
            entity.orderid = parcel.readString();
            entity.bbxid = parcel.readString();
            return entity;
        }

        @Override
        public ReceiveGoodsMsg[] newArray(int i) {
            // Array of the requested length with every slot null.
            return new ReceiveGoodsMsg[i];
        }
    };
}
