/*
 * Serializable holder for one ticket record: the string fields dotime, doress, doactivities,
 * dostatus, score and numid, plus the reply's code and errorMsg, each written and read through
 * plain accessors.
 */
package com.bh.cig.bean;

import java.io.Serializable;

public class TicketDetail implements Serializable {

	/**
	 * A fixed serialVersionUID lets a stored or passed copy deserialize without the runtime
	 * computing an id from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	private String dotime;
	private String doress;
	private String doactivities;
	private String dostatus;
	private String score;
	private String numid;
	/**
	 * An int, so it reads 0 until setCode is called.
	 */
	private int code;
	private String errorMsg;

	public TicketDetail() {
	}

	public String getDotime() {
		return dotime;
	}

	public void setDotime(String dotime) {
		this.dotime = dotime;
	}

	public String getDoress() {
		return doress;
	}

	public void setDoress(String doress) {
		this.doress = doress;
	}

	public String getDoactivities() {
		return doactivities;
	}

	public void setDoactivities(String doactivities) {
		this.doactivities = doactivities;
	}

	public String getDostatus() {
		return dostatus;
	}

	public void setDostatus(String dostatus) {
		this.dostatus = dostatus;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setNumid(String numid) {
		this.numid = numid;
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
