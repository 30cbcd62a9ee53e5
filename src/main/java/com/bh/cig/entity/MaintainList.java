/*
 * Collects MaintainCost records that add builds from raw fields, alongside a status code and error
 * message.
 */
package com.bh.cig.entity;

import java.util.ArrayList;

public class MaintainList {
	
	private ArrayList<MaintainCost> list;
	private int code;
	private String errMsg;
	
	public MaintainList() {
		list = new ArrayList<MaintainCost>();
	}
	
	
	public void add(long mtime, String rname, String attention, String mileage) {
		list.add(new MaintainCost(mtime, rname, attention, mileage));
	}
	
	public MaintainCost get(int index) throws Exception {
		// An empty list throws NullPointerException with a message, and a non-empty list with an
		// out-of-range index throws IndexOutOfBoundsException from ArrayList.get.
		if (list == null || list.size() <= 0) {
			throw new NullPointerException("MaintainList is no data.");
		}
		
		return list.get(index);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public int getSize() {
		return list.size();
	}


	public ArrayList<MaintainCost> getList() {
		return list;
	}


	/**
	 * Replaces the internal list by reference; after setList(null), add and getSize throw
	 * NullPointerException.
	 */
	public void setList(ArrayList<MaintainCost> list) {
		this.list = list;
	}
}
