/*
 * Stand-in for ShareSDK's PlatformDb (sign-in and share service): the account of one platform,
 * kept in that platform's preferences. Nothing stores one but a test's own call of put.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences sp;

	PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUserId() {
		return sp.getString("userID", null);
	}

	public String getUserName() {
		return sp.getString("nickname", null);
	}

	public String getUserIcon() {
		return sp.getString("icon", null);
	}

	void removeAccount() {
		sp.edit().clear().commit();
	}
}
