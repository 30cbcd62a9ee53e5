/*
 * Serializable holder for an activity entry's ids, author, dateline, subject, title, time range
 * and url, with a code and an error message carried alongside. DealerActivities extends it without
 * adding fields.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class Activities implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes. Changing a
	 * field's type breaks that, for DealerActivities too.
	 */
	private static final long serialVersionUID = 1L;
	private int tid;
	private int fid;
	private String typeid;
	private String author;
	private String dateline;
	private String subject;
	private String title;
	/**
	 * Start and end times are kept as strings exactly as given; nothing here parses or checks
	 * them.
	 */
	private String starttime;
	private String endtime;
	private String url;
	private int code;
	private String errorMsg;

	public Activities() {
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
