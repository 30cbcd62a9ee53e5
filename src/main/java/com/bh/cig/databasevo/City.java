/*
 * Plain holder for one row of the city table that DatabaseHelper creates, with columns _id,
 * city_name, is_hot and belong. ticketUrl has no column in that table.
 */
package com.bh.cig.databasevo;

public class City {

	private int _id;
	private String city_name;
	/**
	 * The table stores this as INTEGER, but it is kept as a short here.
	 */
	private short is_hot;
	private int belong;
	private String ticketUrl;

	public City() {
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

	public void setIs_hot(short is_hot) {
		this.is_hot = is_hot;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}
}
