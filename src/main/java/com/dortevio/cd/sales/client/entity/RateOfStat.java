/*
 * Holds a unit count, an amount and per-product rows; getTotalSales never returns null, but
 * getProductRate may, so check it before iterating.
 */
package com.dortevio.cd.sales.client.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 按机型统计的销量：总台数 total、总金额 totalSales 和每个机型的占比。
 */
public class RateOfStat {
	private long total;
	private BigDecimal totalSales = BigDecimal.ZERO;
	private List<ProductRate> productRate;

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	public List<ProductRate> getProductRate() {
		return productRate;
	}
}
