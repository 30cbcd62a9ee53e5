/*
 * Holds one photo of an accident as a file path string; accidentId can be set but has no getter
 * here.
 */
package com.bh.cig.entity;

public class RecordPhoto {

	private int id;
	private int accidentId;
	private String path;

	public RecordPhoto() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAccidentId(int accidentId) {
		this.accidentId = accidentId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
