/*
 * Holds an outlet type's int id and name, read-only; an absent id reads as 0.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 网点类别（URL_NetworkType）。
 */
public class NetWorkTypeResult {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
