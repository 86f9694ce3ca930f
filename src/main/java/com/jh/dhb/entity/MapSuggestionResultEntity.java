/*
 * Plain in-memory holder for one address suggestion: place name, city, district and coordinates.
 * It carries no table annotation, so it is never stored in the database.
 */
package com.jh.dhb.entity;

/**
 * 地址输入框的百度建议结果
 */
public class MapSuggestionResultEntity {
	private String key;	//地点名
	private String city;	//市
	private String district;	//区县
	/**
	 * A double field defaults to 0, so a suggestion whose latitude was never set reads as 0, the
	 * value the field comment treats as having no location.
	 */
	private double latitude;	//纬度，0 表示没有
	private double longitude;	//经度

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
