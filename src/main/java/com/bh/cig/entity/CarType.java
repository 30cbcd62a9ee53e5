/*
 * Serializable holder for one car type with cid, cname and bid. It sits inside Demio's list, so it
 * is serialized along with a Demio.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class CarType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cid;
	private String cname;
	private String bid;

	public CarType() {
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}
}
