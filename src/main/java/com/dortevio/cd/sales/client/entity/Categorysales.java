/*
 * Category sales summary read from the server reply. getTotalSales never returns null and gives
 * zero when the field is missing or null; the categoryRate list is returned as parsed and may be
 * null.
 */
package com.dortevio.cd.sales.client.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 按机型类别统计的销量：总台数 total、总金额 totalSales 和每个类别的占比。
 */
public class Categorysales {
	private long total;
	private BigDecimal totalSales = BigDecimal.ZERO;
	private List<CategoryRate> categoryRate;

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	public List<CategoryRate> getCategoryRate() {
		return categoryRate;
	}
}
