package com.bh.cig.entity;

import java.util.ArrayList;

/**
 * Holds one service type by id and name, with its lists of date and time strings, plus a code and
 * an error message.
 */
public class BookServiceType {

	private int id;
	private String typeName;
	private ArrayList<String> typeDate;
	private ArrayList<String> typeTime;
	private int code;
	private String errorMsg;

	public BookServiceType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object. It is
	 * null until setTypeDate is called.
	 */
	public ArrayList<String> getTypeDate() {
		return typeDate;
	}

	public void setTypeDate(ArrayList<String> typeDate) {
		this.typeDate = typeDate;
	}

	public ArrayList<String> getTypeTime() {
		return typeTime;
	}

	public void setTypeTime(ArrayList<String> typeTime) {
		this.typeTime = typeTime;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
