/*
 * Stand-in for AndBase's AbStringHttpResponseListener (com.ab, not served by any registry): the
 * callbacks of AbHttpUtil, delivered on the main thread.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onStart();

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();
}
