/*
 * Maps order status codes, kept as strings, to their display text through a map filled once when
 * the class loads.
 */
package com.britevel.dadangjia.app;

import java.util.HashMap;
import java.util.Map;

public class Macro {

	/** 订单状态：待处理、已完成、已取消 **/
	public static final String ORDER_HANDLE = "1";
	public static final String ORDER_FINISH = "2";
	public static final String ORDER_CANCLE = "3";

	/** 订单状态文字 **/
	public static final Map<String, String> myOrderMap = new HashMap<String, String>();

	static {
		// Code "0" has display text but no named constant; a code missing from the map returns
		// null from get.
		myOrderMap.put("0", "未处理");
		myOrderMap.put(ORDER_HANDLE, "处理中");
		myOrderMap.put(ORDER_FINISH, "已完成");
		myOrderMap.put(ORDER_CANCLE, "已取消");
	}
}
