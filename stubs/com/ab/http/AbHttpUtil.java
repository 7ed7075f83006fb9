/*
 * Stand-in for AndBase's AbHttpUtil (com.ab, not served by any registry): GET and POST handed on
 * to loopj; the listener hears onStart, onSuccess (HTTP 200 only) or onFailure, then onFinish, on
 * the main thread.
 */
package com.ab.http;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private final AsyncHttpClient client = new AsyncHttpClient();

	private boolean debug;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		client.get(url, handler(url, listener));
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		client.post(url, params.params, handler(url, listener));
	}

	private AsyncHttpResponseHandler handler(final String url,
			final AbStringHttpResponseListener listener) {
		return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				String content = text(body);
				if (debug) {
					Log.d("AbHttpUtil", url + " -> " + content);
				}
				if (statusCode == 200) {
					listener.onSuccess(statusCode, content);
				} else {
					listener.onFailure(statusCode, content, new Exception("HTTP " + statusCode));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				listener.onFailure(statusCode, text(body), error);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		};
	}

	private static String text(byte[] body) {
		try {
			return body == null ? null : new String(body, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(body);
		}
	}
}
