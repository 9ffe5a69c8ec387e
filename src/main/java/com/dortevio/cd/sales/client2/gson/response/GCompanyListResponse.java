/*
 * Carries a status and two separate lists under data: companies with their scope and leader, and
 * networks with their address and leader. No id field here links a network to a company.
 */
package com.dortevio.cd.sales.client2.gson.response;

import java.util.ArrayList;

/**
 * 所有公司列表
 */

public class GCompanyListResponse {
	public int msgCode;
	public String message;
	public GData data;

	public static class GData {
		public ArrayList<GCompany> companyList;
		public ArrayList<GNetwork> networkList;
	}

	// 第2层
	public static class GCompany {
		public int company_id;
		public String company_name;
		public String business_scope; // 经营范围
		public String leader_name; // 负责人
	}

	// 网点
	public static class GNetwork {
		public int network_id;
		public String network_name;
		public String address;
		public String net_leader_name; // 网点负责人
	}
}
