/*
 * Read-only holder of a sales person's names and phone numbers, plus the name, type, contact,
 * phone and address of their outlet. All ten fields are strings and any of them may be null.
 */
package com.dortevio.cd.sales.client.entity;

/**
 * 导购员本人及其网点的信息（URL_QueryPersonInfo）。The server spells the true-name field "ture_name".
 */
public class SalesPersonInfo {
	/**
	 * Renaming this field to the usual spelling would stop it matching that key, leaving it null
	 * after parsing.
	 */
	private String ture_name;
	private String cellphone;
	private String telephone;
	private String leader_name;
	private String address;
	/** 网点名 */
	private String name;
	private String type_name;
	private String contact;
	private String network_phone;
	private String network_address;

	public String getTure_name() {
		return ture_name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getLeader_name() {
		return leader_name;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getType_name() {
		return type_name;
	}

	public String getContact() {
		return contact;
	}

	public String getNetwork_phone() {
		return network_phone;
	}

	public String getNetwork_address() {
		return network_address;
	}
}
