/*
 * Carries a status and one company's full record: its leader, province, city and district ids with
 * their names, contacts, business scope, agency level, yearly task targets and network totals.
 */
package com.dortevio.cd.sales.client2.gson.response;

/**
 *      查询公司信息
 */

public class GCompanyDetailResponse {
	public int msgCode;
	public String message;
	public GData data;

	public static class GData {
		public int user_id;
		public int leader_id; // 公司负责人
		public  String leader_name;
		public String company_name;
		public String  company_area; // 区域

		public int province_id;
		public String province_name; // 省
		public int city_id;
		public String city_name; // 市
		public int district_id;
		public String district_name; // 区
		/**
		 * Fields typed Object accept any value shape, including null, so code that reads them must
		 * check the runtime type before casting.
		 */
		public Object p_leader_name;
		public Object p_leader_id;
		public int company_id;
		public String address; // 地址
		public String telephone; // 电话
		public String cellphone; // 手机号

		public String business_scope; // 经营范围
		public String company_range;
		public Object company_range_id;
		public Object p_business_scope;
		public Object company_ids;
		public int pid;
		public Object pid_new;
		public String pname;
		/**
		 * These are valid and invalid network totals; net_count further down is a separate field.
		 */
		public int total_valid_net;
		public int total_invalid_net;
		public Object network_ids;
		public Object key_word;
		public String agency_level;
		public Object agency_level_id;
		public int company_task;
		public int company_dzsb_task;
		public String task_year;
		public Object post; // 公司联系人
		public int net_count; // 网点数量

		public Object password;
		public Object flag;
		public String username;  // 注册账号(公司名)
	}
}
