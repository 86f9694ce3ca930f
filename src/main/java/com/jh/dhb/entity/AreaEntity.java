/*
 * One province or city row of the dhb_area_info table, keyed by areaCode. A city points to its
 * province through parentAreaCode, and areaType tells the two levels apart.
 */
package com.jh.dhb.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 省市数据
 */
@Table(name="dhb_area_info")
public class AreaEntity {
	@Id(column="areaCode")
	private String areaCode;	//地区编码
	private String areaName;	//地区名
	private String areaType;	//"1" 省，"2" 市
	private String parentAreaCode;	//上级地区编码

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaType() {
		return areaType;
	}

	public void setAreaType(String areaType) {
		this.areaType = areaType;
	}

	public String getParentAreaCode() {
		return parentAreaCode;
	}

	public void setParentAreaCode(String parentAreaCode) {
		this.parentAreaCode = parentAreaCode;
	}
}
