/*
 * A school record in table dhb_school_info, keyed by schoolId, with its name and area code, read
 * and written only through plain accessors.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 院校数据
 */
@Table(name="dhb_school_info")
public class SchoolEntity {
	@Id(column="schoolId")
	private String schoolId;	//院校ID
	private String schoolName;	//院校名
	/**
	 * Kept as a string code and not a number, so leading zeros survive.
	 */
	private String areaCode;	//所在地区编码

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
