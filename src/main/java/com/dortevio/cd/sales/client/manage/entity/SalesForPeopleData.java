/*
 * Same shape as AreaSalesData without a level: a count, an amount that reads as zero when null,
 * and a list that may be null.
 */
package com.dortevio.cd.sales.client.manage.entity;

import com.dortevio.cd.sales.client.entity.PeopleCount;

import java.math.BigDecimal;
import java.util.List;

/**
 * 下级人员销量：total/totalSales 是合计，peopleCountList 是每个下级的销量。
 */
public class SalesForPeopleData {
	private long total;
	private BigDecimal totalSales = BigDecimal.ZERO;
	private List<PeopleCount> peopleCountList;

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}

	public List<PeopleCount> getPeopleCountList() {
		return peopleCountList;
	}
}
