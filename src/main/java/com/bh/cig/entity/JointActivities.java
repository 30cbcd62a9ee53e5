/*
 * Serializable holder for one joint activity: int tid, fid and uid, a place, class text, a start
 * time range, typeid, author, dateline, last post, url and subject, plus a code and an error
 * message.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class JointActivities implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after fields are added, but not after a
	 * field's type changes.
	 */
	private static final long serialVersionUID = 1L;
	private int tid;
	private int fid;
	private int uid;
	private String place;
	/**
	 * class is a reserved word in Java, so it cannot serve as a field name.
	 */
	private String classText;
	/**
	 * The range is held as two strings, starttimefrom and starttimeto; nothing here checks that
	 * one comes before the other.
	 */
	private String starttimefrom;
	private String starttimeto;
	private String typeid;
	private String author;
	private String dateline;
	private String lastpost;
	private String url;
	private String subject;
	private int code;
	private String errorMsg;

	public JointActivities() {
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setClassText(String classText) {
		this.classText = classText;
	}

	public void setStarttimefrom(String starttimefrom) {
		this.starttimefrom = starttimefrom;
	}

	public void setStarttimeto(String starttimeto) {
		this.starttimeto = starttimeto;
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

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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
