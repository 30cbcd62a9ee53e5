/*
 * Data holder for one winning entry: an image url, a name, an activity name, a creation time, and
 * a status code with errorMsg.
 */
package com.bh.cig.entity;

public class WinRecord {

	/**
	 * imgurl is only stored here; loading the image is left to the caller.
	 */
	private String imgurl;
	private String name;
	private String activename;
	/**
	 * createtime is kept as the text it was given; nothing here parses it.
	 */
	private String createtime;
	private int code;
	private String errorMsg;

	public WinRecord() {
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActivename() {
		return activename;
	}

	public void setActivename(String activename) {
		this.activename = activename;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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
