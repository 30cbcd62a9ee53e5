/*
 * A serializable profile holder of strings and int settings, with a status code and error message.
 * Every member is a plain getter and setter pair, so no field is checked, derived or converted
 * here.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class User implements Serializable{
	
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding a field keeps older streams readable, while changing a field's type still fails on
	 * read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All String fields start null, and their getters return null until set.
	 */
	private String userName;
	private String tel;
	private String uid;
	
	/**
	 * These int settings default to 0 until set, and their setters accept any int with no range
	 * check.
	 */
	private int tixingset;//提醒设置 
	private int xianxingset;//限行设置
	private int eventset;//违章设置
	/**
	 * Kept as one string; nothing here splits it into separate numbers.
	 */
	private String carNumbers;
	private int insureset;//保险设置 
	private int guarset;//保养设置
	private int annualset;//年检设置
	private String carType;//车型
	private String isCarowner;//车主标识
	private String email;
	private String groupid;//组ID
	/**
	 * Set independently; nothing here links a code value to errorMsg being present.
	 */
	private int code;
	private String errorMsg;
	private String userimg;//用户头像
	/**
	 * Both are stored as raw strings; sinhtmldate is not parsed or checked as a date.
	 */
	private String sinhtml;
	private String sinhtmldate;
	
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
	
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
	
	public String getIsCarowner() {
		return isCarowner;
	}

	public void setIsCarowner(String isCarowner) {
		this.isCarowner = isCarowner;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
	
	public int getTixingset() {
		return tixingset;
	}
	
	public void setTixingset(int tixingset) {
		this.tixingset = tixingset;
	}
	
	public int getXianxingset() {
		return xianxingset;
	}
	
	public void setXianxingset(int xianxingset) {
		this.xianxingset = xianxingset;
	}
	
	public int getEventset() {
		return eventset;
	}
	
	public void setEventset(int eventset) {
		this.eventset = eventset;
	}
	
	public String getCarNumbers() {
		return carNumbers;
	}
	
	public void setCarNumbers(String carNumbers) {
		this.carNumbers = carNumbers;
	}
	
	
	public int getInsureset() {
		return insureset;
	}

	public void setInsureset(int insureset) {
		this.insureset = insureset;
	}

	public int getGuarset() {
		return guarset;
	}

	public void setGuarset(int guarset) {
		this.guarset = guarset;
	}

	public int getAnnualset() {
		return annualset;
	}

	public void setAnnualset(int annualset) {
		this.annualset = annualset;
	}

	public String getSinhtml() {
		return sinhtml;
	}

	public void setSinhtml(String sinhtml) {
		this.sinhtml = sinhtml;
	}

	public String getSinhtmldate() {
		return sinhtmldate;
	}

	public void setSinhtmldate(String sinhtmldate) {
		this.sinhtmldate = sinhtmldate;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
}
