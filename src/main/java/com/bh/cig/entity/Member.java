/*
 * Holds one member: an int uid, with username, verified, payment, message, dateline, groupid,
 * image url and count as strings, an int passType, a showTitle flag, and a code and an error
 * message.
 */
package com.bh.cig.entity;

public class Member {

	/**
	 * uid is an int here but a string in Friend.
	 */
	private int uid;
	private String username;
	private String verified;
	private String payment;
	private String message;
	private String dateline;
	private String groupid;
	private String imgurl;
	/**
	 * count is text and must be parsed before any arithmetic.
	 */
	private String count;
	/**
	 * Stays 0 until setPassType is called.
	 */
	private int passType;
	/**
	 * Stays false until setShowTitle(true) is called; it is read through isShowTitle, the bean
	 * naming for booleans.
	 */
	private boolean showTitle;
	private int code;
	private String errorMsg;

	public Member() {
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getPassType() {
		return passType;
	}

	public void setPassType(int passType) {
		this.passType = passType;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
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
