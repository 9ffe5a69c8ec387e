/*
 * Base status reply; GBusinessAreaResponse and GPhaseTaskResponse extend it with data.
 */
package com.dortevio.cd.sales.client2.gson.response;

/**
 *  是否有效网点更新状态返回
 */
public class GResponse {
	public int msgCode;
	public String message;
	public String field; // 相应错误信息，输入格式错误，提示的字段
}
