/*
 * Outlet detail record that mixes public fields, which callers read and write directly, with
 * private fields that have getters only. The public ones are the only values this class lets
 * callers change.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 网点详情（URL_Network）。id、typeid、company_id、task 和行政区划等级直接作为字段读写；task 是年度任务。
 */
public class NetworkInfoResult {
	/**
	 * A boxed Long, so null is possible; getId returns this same field.
	 */
	public Long id;
	public int typeid;
	public String company_id;
	/**
	 * A String, not a number, so parse it before any arithmetic.
	 */
	public String task;
	public int networkLevel;
	public String networkLevelName;
	private String name;
	private String provincename;
	private String cityname;
	private String areaname;
	/**
	 * Unlike id, areaid is a plain int and reads 0 when absent.
	 */
	private int areaid;
	private String address;
	private String busroute;
	private String contact;
	private String cellphone;
	private String telephone;
	private String typename;
	private int status;
	private String adminname;
	private long adminid;

	public Long getId() {
		return id;
	}

	public int getTypeid() {
		return typeid;
	}

	public String getName() {
		return name;
	}

	public String getProvincename() {
		return provincename;
	}

	public String getCityname() {
		return cityname;
	}

	public String getAreaname() {
		return areaname;
	}

	public int getAreaid() {
		return areaid;
	}

	public String getAddress() {
		return address;
	}

	public String getBusroute() {
		return busroute;
	}

	public String getContact() {
		return contact;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getTypename() {
		return typename;
	}

	public int getStatus() {
		return status;
	}

	public String getAdminname() {
		return adminname;
	}

	public long getAdminid() {
		return adminid;
	}
}
