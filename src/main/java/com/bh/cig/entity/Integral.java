/*
 * Holds public string fields plus a private end time in epoch seconds, which is exposed only as
 * yyyy-MM-dd text or a placeholder.
 */
package com.bh.cig.entity;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Integral {
	public String canUseIntegral;
	public String dealerName;
	private long seconds;
	public String userMemberType;
	public String userMemberTypeName;
	public Integral(){
		
	}
	public void setEndtime(long seconds){
		this.seconds = seconds;
	}
	public String getEndtime(){
		// Zero, the unset default, and any negative value yield the placeholder "暂无".
		if(seconds<=0){
			return "暂无";
		}else{
			return getMaintenanceDate(this.seconds);
		}
	}
	public String getMaintenanceDate(long seconds) {
		GregorianCalendar gc = new  GregorianCalendar();
		gc.setTimeInMillis( 1000L * seconds);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		 
		return sf.format(gc.getTime());
	}
}
