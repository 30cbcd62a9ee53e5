/*
 * Holds one person of an accident: id, name, phone and the accident's id, which can be set but has
 * no getter here.
 */
package com.bh.cig.entity;

public class Personnel {

	private int id;
	private int accidentId;
	private String name;
	private String phone;

	public Personnel() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
