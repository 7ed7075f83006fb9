/* Stand-in for ShareSDK (sign-in and share service, not rebuilt): keeps the application context. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
