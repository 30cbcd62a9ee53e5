/*
 * Holds one friend message as an HTML string, kept as given and neither escaped nor parsed here,
 * plus a code and an error message.
 */
package com.bh.cig.entity;

public class FriendMessage {

	private String html;
	private int code;
	private String errorMsg;

	public FriendMessage() {
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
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
