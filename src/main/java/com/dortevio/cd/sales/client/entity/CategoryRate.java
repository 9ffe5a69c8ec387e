package com.dortevio.cd.sales.client.entity;

import java.math.BigDecimal;

/**
 * 单个机型类别的销量占比（getCategorySales 的 categoryRate 列表项）。
 * The percents stay null when the server leaves them out; CurSalesActivity replaces a null percent by "0".
 */
public class CategoryRate {
	private String p_category_name;
	private String percent;
	private String salesPercent;
	private long total;
	private BigDecimal totalSales;

	public String getP_category_name() {
		return p_category_name;
	}

	public String getPercent() {
		return percent;
	}

	public String getSalesPercent() {
		return salesPercent;
	}

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales;
	}
}
