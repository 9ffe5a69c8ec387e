/*
 * Passes the bytes to the MD5 helper in the generalutils package and returns its string unchanged.
 */
package com.dortevio.cd.sales.client2.utils;

/**
 * MD5摘要(登录密码加密)，同 {@link com.dortevio.cd.sales.client.generalutils.MD5Utils}
 */
public class MD5Utils {

	public static String getMD5String(byte[] bytes) {
		return com.dortevio.cd.sales.client.generalutils.MD5Utils.getMD5String(bytes);
	}
}
