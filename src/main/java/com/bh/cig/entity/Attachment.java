/*
 * Holds one attachment item with number, name and price, all kept as strings so values pass
 * through without parsing, plus a code and an error message.
 */
package com.bh.cig.entity;

public class Attachment {

	private String num;
	private String name;
	/**
	 * The price is text and must be converted before any arithmetic.
	 */
	private String price;
	private int code;
	private String errorMsg;

	public Attachment() {
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
