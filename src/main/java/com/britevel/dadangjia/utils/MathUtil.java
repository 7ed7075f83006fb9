/*
 * Formats a decimal string with exactly two decimals, so "3.14159" becomes "3.14" and "5" becomes
 * "5.00".
 */
package com.britevel.dadangjia.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtil {
	/**
	 * 保留两位小数
	 * @param someDate
	 * @return
	 */
	public static String getBigDecimal(String someDate)
	{
		BigDecimal num=new BigDecimal(someDate);//以字符串为参数
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);
		return res;
	}
}
