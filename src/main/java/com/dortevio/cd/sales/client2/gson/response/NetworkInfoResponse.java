/*
 * Carries a status and one network's record: its ids as strings, its address parts, and its
 * longitude and latitude as doubles.
 */
package com.dortevio.cd.sales.client2.gson.response;

/**
 * 换机查询网点数据
 */
public class NetworkInfoResponse {
	public int msgCode;
	public String message;
	public GData data;

	public static class GData {
		public String id;
		public String name;
		public String type_id;
		public String userid;
		public String adminid;
		public String address;
		public String address_detail;
		public double longitude;
		public double latitude;
	}
}
