package com.bh.cig.databasevo;

/**
 * A violation-query area: id, name and the address of its query page.
 */
public class ProvinceAndCity {

	public int id;
	public String name;
	public String weburl;

	public ProvinceAndCity() {
	}
}
