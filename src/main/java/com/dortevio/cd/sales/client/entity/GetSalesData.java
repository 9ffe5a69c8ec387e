/*
 * Sales-record query result. Both getters return the fields unchanged, with no default filled in
 * for a missing keys list.
 */
package com.dortevio.cd.sales.client.entity;

import java.util.List;

/**
 * 销售记录查询的结果，记录在 keys 中；按条码查询时只用第一条，分页查询时 totalPage 是总页数。
 */
public class GetSalesData {
	private long totalPage;
	private List<SaleaRecord> keys;

	public long getTotalPage() {
		return totalPage;
	}

	public List<SaleaRecord> getKeys() {
		return keys;
	}
}
