/*
 * Holds one subordinate's user id, name, remark, flag and role id, with sales figures: a unit
 * count total, an amount totalSales and two percentage strings. It has getters only and no
 * setters.
 */
package com.dortevio.cd.sales.client.entity;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 下级人员的销量（getSalesForPeople 的列表项）。flag 0 是历史下级；roleid 4 是导购员。
 * Like AreaCountList, the percent getters fall back to "0" and getTotalSales to zero.
 */
public class PeopleCount {
	private long userid;
	private String username;
	private String remark;
	private long flag;
	private int roleid;
	private String percent;
	private String salesPercent;
	private long total;
	/**
	 * The initializer gives zero when nothing assigns the field; getTotalSales still guards
	 * against a null being assigned.
	 */
	private BigDecimal totalSales = BigDecimal.ZERO;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getRemark() {
		return remark;
	}

	public long getFlag() {
		return flag;
	}

	public int getRoleid() {
		return roleid;
	}

	public String getPercent() {
		// An empty string counts the same as null here, e.g. percent "" gives "0", while "12.5" is
		// returned unchanged.
		return TextUtils.isEmpty(percent) ? "0" : percent;
	}

	public String getSalesPercent() {
		return TextUtils.isEmpty(salesPercent) ? "0" : salesPercent;
	}

	public long getTotal() {
		return total;
	}

	public BigDecimal getTotalSales() {
		return totalSales == null ? BigDecimal.ZERO : totalSales;
	}
}
