/*
 * Holds one friend entry: uid, username, image url, a message and a touid, all strings, plus a
 * code and an error message.
 */
package com.bh.cig.entity;

public class Friend {

	/**
	 * uid is a string here, while Member and JointActivities keep uid as an int, so moving between
	 * them needs parsing.
	 */
	private String uid;
	private String username;
	private String imgurl;
	private String message;
	private String touid;
	private int code;
	private String errorMsg;

	public Friend() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTouid(String touid) {
		this.touid = touid;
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
