/*
 * Holds one category's id and name with its list of ProductType entries. The getter returns the
 * list itself, so changing it changes this object.
 */
package com.dortevio.cd.sales.client.entity;

import java.util.List;

/**
 * 机型类别及其下的机型（getProductCateInfo 的列表项），整个列表以 JSON 缓存在 KEY_MachineType 下。
 */
public class MachineType {
	private long p_category_id;
	private String p_category_name;
	private List<ProductType> productDetailList;

	public long getP_category_id() {
		return p_category_id;
	}

	public String getP_category_name() {
		return p_category_name;
	}

	public List<ProductType> getProductDetailList() {
		return productDetailList;
	}
}
