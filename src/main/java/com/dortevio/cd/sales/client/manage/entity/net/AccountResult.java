/*
 * One row of an account list. userid and pid are Integer, so either can be null, unlike role_id,
 * change_flag and network_id, which default to 0.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 账户列表中的一个账户（URL_ListAccount）。pid 是上级账户；role_id 4 是导购员。
 */
public class AccountResult {
	private Integer userid;
	private Integer pid;
	private String username;
	private String true_name;
	private int role_id;
	private int change_flag;
	private long network_id;
	private String network_name;

	public Integer getUserid() {
		return userid;
	}

	public Integer getPid() {
		return pid;
	}

	public String getUsername() {
		return username;
	}

	public String getTrue_name() {
		return true_name;
	}

	public int getRole_id() {
		return role_id;
	}

	public int getChange_flag() {
		return change_flag;
	}

	public long getNetwork_id() {
		return network_id;
	}

	public String getNetwork_name() {
		return network_name;
	}
}
