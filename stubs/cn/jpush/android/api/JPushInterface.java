/*
 * Stand-in for JPush's JPushInterface (push service, not rebuilt): setting an alias always
 * succeeds with code 0; resumePush does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}

	public static void resumePush(Context context) {
	}
}
