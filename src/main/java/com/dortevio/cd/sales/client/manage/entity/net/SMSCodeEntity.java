/*
 * Read-only holder for one sent SMS code record, with all six fields exposed only through getters.
 * Both times are kept as plain text, and nothing here parses them or checks expiry.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 一条已发送的短信验证码：手机号、子系统、模块、验证码、发送时间和有效期。
 */
public class SMSCodeEntity {
	private String mobileNumber;
	private String system;
	private String module;
	private String code;
	private String createTimeDate;
	private String expireTimeDate;

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getSystem() {
		return system;
	}

	public String getModule() {
		return module;
	}

	public String getCode() {
		return code;
	}

	public String getCreateTimeDate() {
		return createTimeDate;
	}

	public String getExpireTimeDate() {
		return expireTimeDate;
	}
}
