/*
 * Stand-in for AndBase's AbRequestParams (com.ab, not served by any registry): form fields for
 * AbHttpUtil.post, handed on to loopj's RequestParams.
 */
package com.ab.http;

import com.loopj.android.http.RequestParams;

public class AbRequestParams {

	final RequestParams params = new RequestParams();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
