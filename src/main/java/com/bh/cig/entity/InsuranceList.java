/*
 * Wraps an ArrayList created in the constructor, so add, get and getSize never see null. get
 * throws IndexOutOfBoundsException outside 0 to getSize()-1.
 */
package com.bh.cig.entity;

import java.util.ArrayList;

public class InsuranceList {

	private ArrayList<Insurance> list;
	private int code;

	public InsuranceList() {
		list = new ArrayList<Insurance>();
	}

	public void add(Insurance insurance) {
		list.add(insurance);
	}

	public Insurance get(int index) {
		return list.get(index);
	}

	public int getSize() {
		return list.size();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
