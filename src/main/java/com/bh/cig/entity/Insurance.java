/*
 * Holds insurance details whose date fields arrive as epoch seconds and are stored already
 * formatted as text. The two String date setters map the literal "false" to the placeholder "暂无"
 * and otherwise format through getMaintenanceDate as yyyy-MM-dd. The int setter instead builds its
 * own unpadded year-month-day string.
 */
package com.bh.cig.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Insurance implements Serializable {

	private static final long serialVersionUID = 7157445415840994081L;
		private String carInsuranceTime;
		private String dealerName;
		private String carInsuranceCompany;
		private String carInsuranceEndTime;
		private String carInsuranceMaturityTime;
		private String carInsuranceAtt;
		/**
		 * Only these two fields get the placeholder up front; the other fields stay null until
		 * their setters run.
		 */
		public Insurance() {
			carInsuranceTime = "暂无";
			carInsuranceAtt = "暂无";
		}
		public String getCarInsuranceTime() {
			return carInsuranceTime;
		}
		public void setCarInsuranceTime(String carInsuranceTime) {
			// Any value other than "false", including null or non-numeric text, goes to
			// Long.parseLong and throws NumberFormatException.
			if("false".equals(carInsuranceTime)){
				this.carInsuranceTime = "暂无";
			}else{
				this.carInsuranceTime = getMaintenanceDate(Long.parseLong(carInsuranceTime));
			}
		}
		public String getDealerName() {
			return dealerName;
		}
		public void setDealerName(String dealerName) {
			this.dealerName = dealerName;
		}
		public String getCarInsuranceMaturityTime() {
			return carInsuranceMaturityTime;
		}
		public void setCarInsuranceMaturityTime(String carInsuranceMaturityTime) {
			if("false".equals(carInsuranceMaturityTime)){
				this.carInsuranceMaturityTime = "暂无";
			}else{
				this.carInsuranceMaturityTime = getMaintenanceDate(Long.parseLong(carInsuranceMaturityTime));
			}
		}
		public String getCarInsuranceCompany() {
			return carInsuranceCompany;
		}
		public void setCarInsuranceCompany(String carInsuranceCompany) {
			this.carInsuranceCompany = carInsuranceCompany;
		}
		public String getCarInsuranceEndTime() {
			return carInsuranceEndTime;
		}
		/**
		 * Takes seconds, like the String setters.
		 */
		public void setCarInsuranceEndTime(int carInsuranceEndTime) {
			Date date = new Date(1000L * carInsuranceEndTime);
			// Month and day are not zero-padded, so month 3 day 5 ends in -3-5 rather than the
			// -03-05 that getMaintenanceDate would produce.
			this.carInsuranceEndTime = (date.getYear()+1900)+"-"+(date.getMonth()+1)+"-"+date.getDate();
		}
		public String getCarInsuranceAtt() {
			return carInsuranceAtt;
		}
		public void setCarInsuranceAtt(String carInsuranceAtt) {
			// Null or empty input keeps the current value, which starts as the placeholder.
			if(carInsuranceAtt==null||"".equals(carInsuranceAtt)){
			}else{
			this.carInsuranceAtt = carInsuranceAtt;
			}
		}
		public String toString()
		{
			return String.format("Insurance: dealerName=%b, dealerName=%s, carInsuranceMaturityTime=%s",
					dealerName, dealerName, carInsuranceMaturityTime);
		}
	 public String getMaintenanceDate(long seconds) {
			// Seconds are scaled by 1000 to milliseconds and formatted in the JVM's default time
			// zone, so the same input can give a different day on hosts in other zones.
			GregorianCalendar gc = new  GregorianCalendar();
			gc.setTimeInMillis( 1000L * seconds);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			 
			return sf.format(gc.getTime());
		}
}
