/*
 * Pairs a string id with a message text; both are plain fields with a getter and a setter each.
 */
package com.bh.cig.entity;

public class TimeStep {

	private String id;
	private String msg;

	public TimeStep() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
