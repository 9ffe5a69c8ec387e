/*
 * Holds a product id and name; only the cur flag, false by default, can be changed after creation.
 */
package com.dortevio.cd.sales.client.entity;

/**
 * 一个机型。cur 不是服务器字段，只在本地标记当前选中的机型。
 */
public class ProductType {
	private long product_id;
	private String product_name;
	private boolean cur;

	public long getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public boolean isCur() {
		return cur;
	}

	public void setCur(boolean cur) {
		this.cur = cur;
	}
}
