package com.bh.cig.entity;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Integral {
	public String canUseIntegral;
	public String dealerName;
	private long milliseconds;
	public String userMemberType;
	public String userMemberTypeName;
	public Integral(){
		
	}
	/**
	 * Seconds since the epoch, not milliseconds; getMaintenanceDate multiplies by 1000.
	 */
	public void setEndtime(long milliseconds){
		this.milliseconds = milliseconds;
	}
	/**
	 * Zero or negative gives "暂无" instead of a date.
	 */
	public String getEndtime(){
		if(milliseconds<=0){
			return "暂无";
		}else{
			return getMaintenanceDate(this.milliseconds);
		}
	}
	public String getMaintenanceDate(long milliseconds) {
		GregorianCalendar gc = new  GregorianCalendar();
		gc.setTimeInMillis( 1000L * milliseconds);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		 
		return sf.format(gc.getTime());
	}
}
