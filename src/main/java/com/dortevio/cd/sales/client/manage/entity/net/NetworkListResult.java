/*
 * Read-only holder for a network's id and name, exposed only through getters.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 区域下的一个网点（URL_ListNetwork）。
 */
public class NetworkListResult {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
