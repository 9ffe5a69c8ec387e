/*
 * Holds area rows with their totals. getTotalSales returns zero for null, while getAreaCountList
 * can return null, so check it before iterating.
 */
package com.dortevio.cd.sales.client.manage.entity;

import com.dortevio.cd.sales.client.entity.AreaCountList;

import java.math.BigDecimal;
import java.util.List;

/**
 * 各地销量：level 是列表中各行的行政等级（4 为销售网点），total/totalSales 是合计。
 */
public class AreaSalesData {
	private int level;
	private long total;
	/**
	 * Zero unless assigned; getTotalSales also covers a null assignment.
	 */
	private BigDecimal totalSales = BigDecimal.ZERO;
	private List<AreaCountList> areaCountList;

	public int getLevel() {
		return level;
	}

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	public List<AreaCountList> getAreaCountList() {
		return areaCountList;
	}
}
