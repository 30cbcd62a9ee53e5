/*
 * Holds one exchange record with id, image url, name, credit and creation time, all as strings,
 * plus a code and an error message. Unlike ExchangeCenter, it is not Serializable.
 */
package com.bh.cig.entity;

public class ExchangeRecord {

	private String id;
	private String imgurl;
	private String name;
	private String credit;
	/**
	 * Kept as text exactly as set; nothing here parses it.
	 */
	private String createtime;
	private int code;
	private String errorMsg;

	public ExchangeRecord() {
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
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
