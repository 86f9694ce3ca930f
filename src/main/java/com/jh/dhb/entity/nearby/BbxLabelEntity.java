/*
 * Label record of four strings (id, name, class, class description) that xUtils maps to table
 * dhb_bbx_label keyed on labelId, and that Android passes between components as a Parcelable
 * through writeToParcel and CREATOR.
 */
package com.jh.dhb.entity.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 保丙携标签信息实体类
 */
@Table(name = "dhb_bbx_label")
public class BbxLabelEntity implements Parcelable {
    /**
     * Key column for the xUtils mapping; it stays null until a setter or the parcel reader fills
     * it.
     */
    @Id(column = "labelId")
    private String labelId;
    private String labelName;
    private String labelClass;
    private String labelClassDesc;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelClass() {
        return labelClass;
    }

    public void setLabelClass(String labelClass) {
        this.labelClass = labelClass;
    }

    public String getLabelClassDesc() {
        return labelClassDesc;
    }

    public void setLabelClassDesc(String labelClassDesc) {
        this.labelClassDesc = labelClassDesc;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fixed write order is id, name, class, description; createFromParcel reads in the same
        // order, so any change here must be mirrored there.
        parcel.writeString(labelId);
        parcel.writeString(labelName);
        parcel.writeString(labelClass);
        parcel.writeString(labelClassDesc);
    }

    public static final Creator<BbxLabelEntity> CREATOR = new Creator<BbxLabelEntity>() {
        @Override
        public BbxLabelEntity createFromParcel(Parcel parcel) {
            // Filled field by field on a no-arg instance; a string written as null reads back as
            // null.
            BbxLabelEntity labelEntity = new BbxLabelEntity();
            labelEntity.labelId = parcel.readString();
            labelEntity.labelName = parcel.readString();
            labelEntity.labelClass = parcel.readString();
            labelEntity.labelClassDesc = parcel.readString();
            return labelEntity;
        }

        @Override
        public BbxLabelEntity[] newArray(int i) {
            // Array of the requested length with every slot null.
            return new BbxLabelEntity[i];
        }
    };
}
