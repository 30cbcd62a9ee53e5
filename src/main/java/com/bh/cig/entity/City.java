/*
 * Holds one city by id and name with the id of its parent, plus a code and an error message. It is
 * separate from databasevo.City, which mirrors the local city table.
 */
package com.bh.cig.entity;

public class City {

	private int cityId;
	private String cityName;
	/**
	 * Stays 0 until setParentId is called.
	 */
	private int parentId;
	private int code;
	private String errorMsg;

	public City() {
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
