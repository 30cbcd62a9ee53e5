/*
 * Holds five descriptive strings, a status code, an error message and a list of Ticket records.
 * Tickets enter only through addTicket, which builds each one and so inherits its id checks. They
 * leave through getTickets, which treats an empty list as an error.
 */
package com.bh.cig.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Violation implements Serializable{
	private static final long serialVersionUID = 4091734298107871721L;
	private String carnumber;
	private String cartype;
	private String color;
	private String validitytime;
	private String status;
	private int code;
	private List<Ticket> tickets;
	private String errorMsg;
	
	public Violation() {
		// Starts empty so addTicket can append at once.
		tickets = new ArrayList<Ticket>();
	}
	
	public String getCarnumber() {
		return carnumber;
	}
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getValiditytime() {
		return validitytime;
	}
	public void setValiditytime(String validitytime) {
		this.validitytime = validitytime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void addTicket(int weizhangid, int numid, String dotime, 
			String doress, String doactivities, String dostatus) throws Exception {
				// If the Ticket constructor throws, the exception propagates and the list is left
				// unchanged.
				tickets.add(new Ticket(weizhangid, numid, dotime, doress, doactivities, dostatus));
	}
	
	public List<Ticket> getTickets() throws Exception {
		// An empty list throws instead of returning empty; otherwise the internal list itself is
		// returned, so a caller's changes affect this object.
		if (tickets.size() < 1) {
			throw new Exception("violation tickets is no data.");
		}
	
		return tickets;
	}

	public int getTotalForfeit() {
		return 0;
	}
	
	public int getTotalFen() {
		return 0;
	}
	
	public String toString(){
		// Only the five descriptive strings are printed; tickets, code and errorMsg are left out.
		return String.format("Carinfo: carnumber=%s, cartype=%s, color=%s,  validitytime=%s, status=%s.\n",
				carnumber, cartype, color, validitytime, status);			
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
