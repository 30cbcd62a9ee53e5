/*
 * Keeps its items in an ArrayList made at construction, so the list is never null. Indexes in get
 * run from 0 to getSize()-1; any other index throws.
 */
package com.bh.cig.entity;

import java.util.ArrayList;

public class IntegralList {

	private ArrayList<Integral> list;
	private int code;

	public IntegralList() {
		list = new ArrayList<Integral>();
	}

	public void add(Integral integral) {
		list.add(integral);
	}

	public Integral get(int index) {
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
