/*
 * A plain data holder that carries a numeric status code and error message alongside a mileage
 * string and two lists of priced entries, whose shapes are the inner classes TotalPrice and
 * CinFoneWarr. Every price, mileage and note value is kept as a String, so nothing here parses,
 * sums or validates them.
 */
package com.bh.cig.entity;

import java.util.List;

public class Computation{
	private int code;
	private String errorMsg;
	private String mileage;
	/**
	 * Both lists stay null until set, and the setters keep the caller's list reference without
	 * copying it.
	 */
	private List<CinFoneWarr> cinFoneWarrs;
	private List<TotalPrice> totalPrices;
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<CinFoneWarr> getCinFoneWarrs() {
		return cinFoneWarrs;
	}

	public void setCinFoneWarrs(List<CinFoneWarr> cinFoneWarrs) {
		this.cinFoneWarrs = cinFoneWarrs;
	}

	public List<TotalPrice> getTotalPrices() {
		return totalPrices;
	}

	public void setTotalPrices(List<TotalPrice> totalPrices) {
		this.totalPrices = totalPrices;
	}
	
	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing Computation, as in
	 * computation.new TotalPrice().
	 */
	public class TotalPrice{
		private String price;
		private String instr;
		
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getInstr() {
			return instr;
		}
		public void setInstr(String instr) {
			this.instr = instr;
		}
	}
	
	/**
	 * Also non-static; aprice and shopPrice are independent strings with no comparison or
	 * conversion between them.
	 */
	public class CinFoneWarr {
		private String name;
		private String aprice;
		private String shopPrice;
		private String instr;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAprice() {
			return aprice;
		}
		public void setAprice(String aprice) {
			this.aprice = aprice;
		}
		public String getShopPrice() {
			return shopPrice;
		}
		public void setShopPrice(String shopPrice) {
			this.shopPrice = shopPrice;
		}
		public String getInstr() {
			return instr;
		}
		public void setInstr(String instr) {
			this.instr = instr;
		}
		
	}
}
