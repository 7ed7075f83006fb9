package com.britevel.dadangjia.utils;

import java.util.List;

/**
 * <p>
 * Description:List工具类
 * </p>
 */
public class ListUtils {
	
	private ListUtils() {
	}
	
	/**
	 * <p>
	 * Description:判断List非空，元素数量>0
	 * </p>
	 * @param list
	 * @return boolean true：非空，元素数量大于0，false：空，元素数量=0
	 */
	public static boolean isNotEmpty(List<?> list) {
		// A null list counts as empty, so the result is false for null or size 0.
		return list != null && list.size() > 0;
	}
}
