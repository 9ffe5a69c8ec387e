/*
 * Serializable bean passed between management pages. It mirrors LoginResult's fields except the
 * feature switch and has setters for all of them. Getters exist only for the first five, so the
 * other six can be written but not read back through this class.
 */
package com.dortevio.cd.sales.client.local;

import java.io.Serializable;

/**
 * 类的功能： 登录的管理员信息，在管理页面之间传递(extra "manageinfo")
 */
public class ManagerInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized objects keep reading back; changing it makes older serialized forms
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Long rather than long so an absent id stays null; check it before unboxing.
	 */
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

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public int getRoleid() {
		return roleid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNetworkId(Long networkId) {
		this.networkId = networkId;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGuide(boolean guide) {
		this.guide = guide;
	}
}
