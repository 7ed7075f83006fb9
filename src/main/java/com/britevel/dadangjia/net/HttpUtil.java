/*
 * Sends every POST through one shared AsyncHttpClient, so all callers share its settings and
 * connection pool.
 */
package com.britevel.dadangjia.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 服务器无响应时，一个界面连续重发请求的最多次数 */
	public static final int MAX_RESEND = 2;

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Returns at once; the result arrives later through the given handler.
		client.post(url, params, responseHandler);
	}
}
