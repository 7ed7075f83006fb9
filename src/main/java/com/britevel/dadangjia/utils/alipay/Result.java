package com.britevel.dadangjia.utils.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果，如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String resultStatus;

	public Result(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(
				rawResult == null ? "" : rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	/** 9000为支付成功 **/
	public boolean isPaySuccess() {
		return "9000".equals(resultStatus);
	}
}
