/*
 * One period of a growth trend. percent keeps the string sent by the server, and no field is
 * converted or checked.
 */
package com.dortevio.cd.sales.client.entity;

/**
 * 增长趋势中的一个时间段：time 是该段的名称（日/周/月/季），total 是该段的销量。
 */
public class GrowthTrend {
	private String time;
	private String percent;
	private long total;

	public String getTime() {
		return time;
	}

	public String getPercent() {
		return percent;
	}

	public long getTotal() {
		return total;
	}
}
