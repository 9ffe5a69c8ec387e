/*
 * Hashes a byte array with MD5 and returns its hex text; the caller chooses how text becomes
 * bytes.
 */
package com.dortevio.cd.sales.client.generalutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类的功能： MD5摘要(密码加密)
 */
public class MD5Utils {

	/**
	 * @return 32位小写十六进制的MD5值
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, giving "ff" instead of a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
