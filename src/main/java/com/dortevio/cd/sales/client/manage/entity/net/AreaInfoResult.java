/*
 * Mutable holder of a province, city and area id and name, with a getter and setter for each, so
 * code can fill rows itself as well as read them.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 区域信息（URL_AreaInfo）：一行是一个省/市/区。没有省一级的行，省字段为 null。
 */
public class AreaInfoResult {
	/**
	 * All three ids are Integer, so null-check them before unboxing to int to avoid a
	 * NullPointerException.
	 */
	private Integer provinceid;
	private String provincename;
	private Integer cityid;
	private String cityname;
	private Integer areaid;
	private String areaname;

	public Integer getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(Integer provinceid) {
		this.provinceid = provinceid;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public Integer getCityid() {
		return cityid;
	}

	public void setCityid(Integer cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public Integer getAreaid() {
		return areaid;
	}

	public void setAreaid(Integer areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
