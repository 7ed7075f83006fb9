/*
 * Builds server URLs by prefixing paths with the single base address held in BASE_URL.
 */
package com.britevel.dadangjia.app;

public class DConfig {

	/** 后台服务地址（本机） **/
	public static String BASE_URL = "http://127.0.0.1:8080";

	public static String getUrl(String path) {
		return BASE_URL + path;
	}

	/** 应用下载页，分享时作为链接 **/
	public static String getDownHtm() {
		return BASE_URL + "/down.htm";
	}
}
