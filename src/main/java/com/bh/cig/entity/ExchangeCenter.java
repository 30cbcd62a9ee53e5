/*
 * Serializable holder for one exchange center item: id, image url and name, credit and count as
 * strings, start and end times, content, typeid, an int allCredit, and a code and an error
 * message.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class ExchangeCenter implements Serializable {

	/**
	 * Fixed at 1; changing a field's type makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String name;
	/**
	 * credit and count are strings while allCredit is an int, so they can be compared only after
	 * parsing.
	 */
	private String credit;
	private String count;
	/**
	 * The field and its accessors keep the strat spelling; renaming them breaks callers of
	 * getStrattime.
	 */
	private String strattime;
	private String endtime;
	private String content;
	private String typeid;
	private int allCredit;
	private int code;
	private String errorMsg;

	public ExchangeCenter() {
	}

	public String getId() {
		return id;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStrattime() {
		return strattime;
	}

	public void setStrattime(String strattime) {
		this.strattime = strattime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getAllCredit() {
		return allCredit;
	}

	public void setAllCredit(int allCredit) {
		this.allCredit = allCredit;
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
