/*
 * Serializable holder for one insurance company with an int id, a name and a phone, the same three
 * columns as the company table in DatabaseHelper.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class InsuranceCompany implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;

	public InsuranceCompany() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
