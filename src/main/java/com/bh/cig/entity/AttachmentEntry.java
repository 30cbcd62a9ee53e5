/*
 * Holds the same three values as Attachment under attachment-prefixed names, plus a code and an
 * error message. The two classes share no type, so copying between them goes field by field.
 */
package com.bh.cig.entity;

public class AttachmentEntry {

	private String attachmentName;
	private String attachmentNum;
	/**
	 * Kept as a string like the name and number; no format is enforced.
	 */
	private String attachmentPrice;
	private int code;
	private String errorMsg;

	public AttachmentEntry() {
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(String attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String getAttachmentPrice() {
		return attachmentPrice;
	}

	public void setAttachmentPrice(String attachmentPrice) {
		this.attachmentPrice = attachmentPrice;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
