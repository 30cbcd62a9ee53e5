/*
 * A single record of six public fields whose constructor rejects non-positive ids; toString gives
 * a one-line summary that ends in a newline.
 */
package com.bh.cig.entity;

import java.io.Serializable;

public class Ticket implements Serializable{

	private static final long serialVersionUID = 859320131571009753L;
	public int weizhangid;
	public int numid;
	public String dotime = "";
	public String doress = "";
	public String doactivities = "";
	public String dostatus = "";
	
	public Ticket (int weizhangid, int numid, String dotime, 
	String doress, String doactivities, String dostatus) 
	throws Exception {
		// Both ids must be at least 1, so numid 0 or weizhangid -3 throws a plain Exception. The
		// strings are stored unchecked, so a null argument replaces the "" default.
		if (weizhangid < 1 || numid < 1) {
			throw new Exception("Ticket Exception , weizhangid or numid is null.");
		}
		this.weizhangid = weizhangid;
		this.numid = numid;
		this.dotime = dotime;
		this.doress = doress;
		this.doactivities = doactivities;
		this.dostatus = dostatus;
		
	}
	
	public String toString(){
		return String.format("carinfolog: weizhangid=%d, numid=%d, dotime=%s, doress=%s,doactivities=%s,dostatus=%s. \n",
				weizhangid, numid, dotime, doress, doactivities, dostatus);
	}
}
