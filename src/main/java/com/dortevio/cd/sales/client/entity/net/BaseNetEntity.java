/*
 * Generic reply wrapper: msgCode and message describe the outcome, field names the rejected input,
 * and data carries a payload of type T.
 */
package com.dortevio.cd.sales.client.entity.net;

/**
 * 服务器返回的统一格式 {msgCode, message, field, data}；data 的类型由子类给出
 */
public class BaseNetEntity<T> {
	private int msgCode;
	private String message;
	/**
	 * 输入格式错误时，提示的字段
	 */
	private String field;
	private T data;

	public int getMsgCode() {
		return msgCode;
	}

	public String getMessage() {
		return message;
	}

	public String getField() {
		return field;
	}

	public T getData() {
		return data;
	}
}
