/*
 * Validates form input with fixed patterns and length limits; every check returns false for null.
 */
package com.britevel.dadangjia.utils;

import java.util.regex.Pattern;

public class EditCheckUtil {

	/** 手机号：1开头的11位数字 **/
	public static boolean isPhoneNumber(String str) {
		// "1" then 3–9 then nine digits, e.g. "13812345678" passes and "12812345678" fails.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	/** 固定电话：区号加号码 **/
	public static boolean isMachineNumber(String str) {
		// E.g. "010-12345678" and "0755123456" pass; the hyphen is optional.
		return str != null && Pattern.matches("^0\\d{2,3}-?\\d{7,8}$", str);
	}

	public static boolean isEmail(String str) {
		return str != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	/** 用户名不能超过20位 **/
	public static boolean usernameCheck(String str) {
		// An empty string passes, since only the upper bound is checked.
		return str != null && str.length() <= 20;
	}

	/** 密码为5~16位字符 **/
	public static boolean passwordCheck(String str) {
		return str != null && str.length() >= 5 && str.length() <= 16;
	}

	/** 是否网址 **/
	public static boolean checkUrl(String str) {
		// Trimmed first, and the scheme match ignores case.
		return str != null && Pattern.matches("^(?i)https?://\\S+$", str.trim());
	}
}
