/*
 * Serializable holder for one Demio entry with id, name, a car image and a circle image, its list
 * of car types, and a code and an error message.
 */
package com.bh.cig.entity;

import java.io.Serializable;
import java.util.List;

public class Demio implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String carImg;
	private String circleImg;
	/**
	 * This list is serialized with the object, so the List given to setCarType must itself be
	 * serializable, as ArrayList is. getCarType returns that same list.
	 */
	private List<CarType> carType;
	private int code;
	private String errorMsg;

	public Demio() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCarImg() {
		return carImg;
	}

	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}

	public void setCircleImg(String circleImg) {
		this.circleImg = circleImg;
	}

	public List<CarType> getCarType() {
		return carType;
	}

	public void setCarType(List<CarType> carType) {
		this.carType = carType;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
