/*
 * Growth-trend reply. Both getters return the fields unchanged, and nothing here checks that total
 * matches the per-period totals.
 */
package com.dortevio.cd.sales.client.entity;

import java.util.List;

/**
 * 增长趋势：总量 total 和按时间段排列的 growthTrend（null 表示没有趋势数据）。
 */
public class GetSalesForTimeData {
	private long total;
	private List<GrowthTrend> growthTrend;

	public long getTotal() {
		return total;
	}

	public List<GrowthTrend> getGrowthTrend() {
		return growthTrend;
	}
}
