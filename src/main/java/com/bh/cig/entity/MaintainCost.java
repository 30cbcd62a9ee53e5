/*
 * One maintenance record: a timestamp in epoch seconds with dealer name, attention text and
 * mileage, all set by the constructor. The timestamp is exposed only through getMaintenanceDate as
 * formatted text.
 */
package com.bh.cig.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class MaintainCost  implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Seconds, not milliseconds; getMaintenanceDate multiplies it by 1000.
	 */
	private long seconds;
	public String dealerName;
	public String carMaintenanceAttention;
	public String carMaintenanceMileage;
	
	public boolean hasAttention() {
		return !stringIsEmpty(carMaintenanceAttention);
	}

	/**
	 * True only for null or the empty string; whitespace-only text counts as non-empty, so
	 * hasAttention is true for " ".
	 */
	public static boolean stringIsEmpty(String str) {
		if (str == null) {
			return true;	
		}
		
		if ("".equals(str)) {
			return true;
		}
		
		return false;
	}
	
	
	public MaintainCost(long mtime, String rname, String attention, String mileage) {
		this.seconds = mtime;
		this.dealerName = rname;
		this.carMaintenanceAttention = attention;
		this.carMaintenanceMileage = mileage;
	}
	
	public String getMaintenanceDate(boolean date) {
		GregorianCalendar gc = new  GregorianCalendar();
		gc.setTimeInMillis( seconds * 1000L);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		 
		// true gives the date alone as yyyy-MM-dd, and false adds the time of day on a 24-hour
		// clock, both in the default time zone.
		return date ? sf.format(gc.getTime()) : st.format(gc.getTime());
	}
	
}
