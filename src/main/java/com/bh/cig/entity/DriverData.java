/*
 * A data holder for a name, an id, a note and a list of String arrays read back by week index,
 * plus a status code and error message. toString renders all of these except the code and message
 * into a labelled text block.
 */
package com.bh.cig.entity;

import java.util.ArrayList;
import java.util.List;

public class DriverData{
	private String name;
	private String id;
	private String note;
	private List<String[]> date;
	private int code;
	private String errorMsg;
	
	/**
	 * Starting with an empty list lets getDate and toString run before setDate; after
	 * setDate(null) both throw NullPointerException.
	 */
	public DriverData() {
		date = new ArrayList<String []>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String cName) {
		this.name = cName;
	}
	public String getId() {
		return id;
	}
	public void setId(String cId) {
		this.id = cId;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		// Null or empty input stores the placeholder "无", so after any setNote call getNote is
		// non-null.
		if(note == null || "".equals(note)) {
			this.note = "无";
		}else {
			this.note = note;
		}
	}
	
	public String [] getDate(int week) {
		// An index at or past the end returns null instead of throwing: with 3 entries, getDate(3)
		// is null, while a negative week still throws from List.get.
		if (date.size() <= week) {
			return null;
		}
		
		return date.get(week);
	}
	
	public void setDate(List<String[]> date) {
		this.date = date;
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

	public List<String[]> getDates() {
		return date;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DATA =\n");
		sb.append("name:");
		sb.append(getName() +",\n");
		sb.append("cityId:");
		sb.append(getId() + ",\n");
		sb.append("note:" + getNote() + ",\n");
		sb.append("date:");
		
		sb.append("[");
		// Only the first two elements of each entry are printed, so {"a","b","c"} renders as
		// [a,b], and a null or empty entry renders as [[]].
		for(String [] entry : date) {
			sb.append("[");
			
			if (entry == null || entry.length == 0) {
				sb.append("[]");
			}else if (entry.length == 1) {
				sb.append(entry[0]);				
			}else {
				sb.append(entry[0]);
				sb.append(",");
				sb.append(entry[1]);
			}
			sb.append("]");
		}
		sb.append("]\n");
		return sb.toString();
	}
}
