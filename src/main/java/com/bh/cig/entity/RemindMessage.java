/*
 * Data holder for one remind notice: title, content, a push time as a long, a uid, and a status
 * code with errorMsg.
 */
package com.bh.cig.entity;

public class RemindMessage {

	private String title;
	private String content;
	/**
	 * pushTime and uid have setters only, so they can be filled in but not read back through this
	 * class.
	 */
	private long pushTime;
	private String uid;
	private int code;
	private String errorMsg;

	public RemindMessage() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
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
