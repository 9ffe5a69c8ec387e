/*
 * Read-only holder of one account's profile. It has login and real names, a remark, phones,
 * address, role and outlet names, the parent account's id and names, a status index and a child
 * count.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 账户详情（URL_Account）。status 是状态数组的下标；children_count 是下级账户数。
 */
public class AccountDetailResult {
	private String username;
	private String true_name;
	private String remark;
	private String cellphone;
	private String telephone;
	private String address;
	/**
	 * Check it against the array length before indexing; a missing value reads as 0.
	 */
	private int status;
	private String role_name;
	private String network_name;
	private String p_username;
	private String p_truename;
	/**
	 * A plain int, so an absent parent reads as 0 rather than null.
	 */
	private int pid;
	private int children_count;

	public String getUsername() {
		return username;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getRemark() {
		return remark;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}

	public String getRole_name() {
		return role_name;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public String getP_username() {
		return p_username;
	}

	public String getP_truename() {
		return p_truename;
	}

	public int getPid() {
		return pid;
	}

	public int getChildren_count() {
		return children_count;
	}
}
