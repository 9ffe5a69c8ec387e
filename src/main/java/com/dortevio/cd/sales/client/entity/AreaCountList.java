/*
 * Holds one area's sales count, total and shares. The percentage getters and the total-sales
 * getter swap missing values for zero defaults, so display code gets a usable value without its
 * own null check.
 */
package com.dortevio.cd.sales.client.entity;

import android.text.TextUtils;

import java.math.BigDecimal;

public class AreaCountList {
	
	private String percent;
	private String salesPercent;
	public String getSalesPercent() {
		// Null or empty text reads as "0", and a stored "12.5" comes back unchanged; getPercent
		// below follows the same rule.
		return TextUtils.isEmpty(salesPercent) ? "0" : salesPercent;
	}



	public void setSalesPercent(String salesPercent) {
		this.salesPercent = salesPercent;
	}



	/**
	 * Starts at zero, but setTotalSales can still store null, which the getter turns back into
	 * BigDecimal.ZERO.
	 */
	private BigDecimal totalSales = BigDecimal.ZERO;

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	public void setTotalSales(BigDecimal totalSales) {
		this.totalSales = totalSales;
	}

	/**
	 * Plain long with no check; an unset record reads 0, like total and areaid.
	 */
	private long networkid;

	public long getNetworkid() {
		return networkid;
	}

	public void setNetworkid(long networkid) {
		this.networkid = networkid;
	}

	private String areaname;
	private long total;

	public String getAreaname() {
		return areaname;
	}
	

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public String getPercent() {
		return TextUtils.isEmpty(percent) ? "0" : percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	private long areaid;

	public long getAreaid() {
		return areaid;
	}

	public void setAreaid(long areaid) {
		this.areaid = areaid;
	}

}
