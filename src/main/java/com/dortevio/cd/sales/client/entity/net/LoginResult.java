/*
 * Read-only holder for the logged-in account: ids, names, phones, status text and code, a guide
 * flag and a feature switch. userid and networkId are boxed Long, so they can be null and must be
 * checked before unboxing to long. ManagerInfo mirrors most of these fields with setters.
 */
package com.dortevio.cd.sales.client.entity.net;

/**
 * 登录返回的用户信息(BaseNetEntity 的 data)，以JSON保存在 KEY_userallInfo
 */
public class LoginResult {
	private Long userid;
	private int roleid;
	private String name;
	private String true_name;
	private String userName;
	private Long networkId;
	private String cellPhone;
	private String telePhone;
	private String statusInfo;
	private int status;
	private boolean guide;
	/**
	 * 优学宝功能（0：关闭 1：开启）
	 */
	private int yxb_authority;

	public Long getUserid() {
		return userid;
	}

	public int getRoleid() {
		return roleid;
	}

	public String getName() {
		return name;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getUserName() {
		return userName;
	}

	public Long getNetworkId() {
		return networkId;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public int getStatus() {
		return status;
	}

	public boolean isGuide() {
		return guide;
	}

	public int getYxb_authority() {
		return yxb_authority;
	}
}
