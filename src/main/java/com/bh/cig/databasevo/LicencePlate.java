/*
 * Holds one row of the licence_plate table, which DatabaseHelper fills at creation with a province
 * name and its one-character plate abbreviation, such as 北京 and 京.
 */
package com.bh.cig.databasevo;

public class LicencePlate {

	private int _id;
	private String city_name;
	private String province_short;

	public LicencePlate() {
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getProvince_short() {
		return province_short;
	}

	public void setProvince_short(String province_short) {
		this.province_short = province_short;
	}
}
