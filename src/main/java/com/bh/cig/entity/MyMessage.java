/*
 * Plain data holder for one message: id, title, content, time, and a status code with errorMsg; it
 * has no logic of its own.
 */
package com.bh.cig.entity;

public class MyMessage {

	private int id;
	private String title;
	private String content;
	/**
	 * time stays the text it was given; nothing here parses or checks it.
	 */
	private String time;
	private int code;
	private String errorMsg;

	public MyMessage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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
