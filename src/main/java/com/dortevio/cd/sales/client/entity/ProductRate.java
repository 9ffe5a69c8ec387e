/*
 * Holds one row of a share table: a product name, a unit count total, an amount totalSales and two
 * percentage strings. Unlike PeopleCount it has setters, so rows can be built in code as well as
 * read.
 */
package com.dortevio.cd.sales.client.entity;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 单个机型的销量占比（getRateOfStat 的 productRate 列表项）。类别和趋势的结果也转成它，以便共用 CurSalesAdapter。
 * Like AreaCountList, the percent getters fall back to "0" and getTotalSales to zero.
 */
public class ProductRate {
	private String productname;
	private String percent;
	private String salesPercent;
	private long total;
	private BigDecimal totalSales = BigDecimal.ZERO;

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPercent() {
		return TextUtils.isEmpty(percent) ? "0" : percent;
	}

	/**
	 * Setting null or "" makes getPercent return "0", so the stored value and the returned value
	 * can differ.
	 */
	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getSalesPercent() {
		return TextUtils.isEmpty(salesPercent) ? "0" : salesPercent;
	}

	public void setSalesPercent(String salesPercent) {
		this.salesPercent = salesPercent;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	/**
	 * Passing null is allowed; getTotalSales then returns BigDecimal.ZERO instead.
	 */
	public void setTotalSales(BigDecimal totalSales) {
		this.totalSales = totalSales;
	}
}
