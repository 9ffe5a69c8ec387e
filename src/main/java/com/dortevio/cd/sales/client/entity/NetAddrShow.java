/*
 * Holds an id and a name with getters only; an id that is never assigned reads as 0.
 */
package com.dortevio.cd.sales.client.entity;

/**
 * 区域下的一个网点（URL_ListNetwork 的列表项）。
 */
public class NetAddrShow {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
