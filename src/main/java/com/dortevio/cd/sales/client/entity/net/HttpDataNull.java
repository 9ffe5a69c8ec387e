/*
 * Matches BaseNetEntity's msgCode and message getters but has no field or data.
 */
package com.dortevio.cd.sales.client.entity.net;

/**
 * 不带数据的返回 {msgCode, message}
 */
public class HttpDataNull {
	private int msgCode;
	private String message;

	public int getMsgCode() {
		return msgCode;
	}

	public String getMessage() {
		return message;
	}
}
