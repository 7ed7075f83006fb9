/*
 * Offers a null-or-empty test and a UTF-8 byte-to-string conversion.
 */
package com.britevel.dadangjia.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 服务器返回的内容按UTF-8转成字符串 **/
	public static String byteToString(byte[] data) {
		// Null input gives null rather than an empty string.
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			return new String(data);
		}
	}
}
