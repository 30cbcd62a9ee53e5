/*
 * Holds one vehicle of an accident by its plate text carNum; accidentId can be set but has no
 * getter here.
 */
package com.bh.cig.entity;

public class RecordCar {

	private int id;
	private int accidentId;
	private String carNum;

	public RecordCar() {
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

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
}
