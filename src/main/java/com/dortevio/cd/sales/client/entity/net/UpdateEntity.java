/*
 * Describes one update entry as private String fields, each with a plain getter and setter and no
 * checks. Version numbers, API level and every flag are text, so a numeric comparison or a flag
 * test needs the caller to convert them first. Comparing "10" and "9" as strings, for example,
 * puts "10" first.
 */
package com.dortevio.cd.sales.client.entity.net;

public class UpdateEntity {
	private String npkid;
	private String npkname;
	private String propertyid;
	/**
	 * ver and verno are separate strings; nothing here relates them or checks their format.
	 */
	private String ver;
	private String verno;
	private String apilevel;
	private String packagename;
	/**
	 * Returned as stored; no URL parsing or validation happens in this class.
	 */
	private String fileurl;
	private String restartflag;

	public String getNpkid() {
		return npkid;
	}

	public void setNpkid(String npkid) {
		this.npkid = npkid;
	}

	public String getNpkname() {
		return npkname;
	}

	public void setNpkname(String npkname) {
		this.npkname = npkname;
	}

	public String getPropertyid() {
		return propertyid;
	}

	public void setPropertyid(String propertyid) {
		this.propertyid = propertyid;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getVerno() {
		return verno;
	}

	public void setVerno(String verno) {
		this.verno = verno;
	}

	public String getApilevel() {
		return apilevel;
	}

	public void setApilevel(String apilevel) {
		this.apilevel = apilevel;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getRestartflag() {
		return restartflag;
	}

	public void setRestartflag(String restartflag) {
		this.restartflag = restartflag;
	}

	public String getManageflag() {
		return manageflag;
	}

	public void setManageflag(String manageflag) {
		this.manageflag = manageflag;
	}

	public String getUpgradeuseflag() {
		return upgradeuseflag;
	}

	public void setUpgradeuseflag(String upgradeuseflag) {
		this.upgradeuseflag = upgradeuseflag;
	}

	/**
	 * Declared after their accessors, which Java allows; this placement does not change what the
	 * getters above return.
	 */
	private String manageflag;
	private String upgradeuseflag;

}
