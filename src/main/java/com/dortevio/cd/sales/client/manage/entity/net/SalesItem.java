/*
 * Plain data holder for one row of a sales list, pairing produce_name with an integer count that
 * defaults to 0.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

public class SalesItem {

	private int counts;
	private String produce_name;
	
	public void setCounts(int counts) {
		this.counts = counts;
	}
	public int getCounts() {
		return counts;
	}
	public void setProduce_name(String produce_name) {
		this.produce_name = produce_name;
	}
	public String getProduce_name() {
		return produce_name;
	}	
}
