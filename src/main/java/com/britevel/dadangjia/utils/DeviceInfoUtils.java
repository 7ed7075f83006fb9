/*
 * Reports whether external storage is usable, showing a toast when it is not.
 */
package com.britevel.dadangjia.utils;

import android.content.Context;
import android.os.Environment;

public class DeviceInfoUtils {

	/** SD卡是否可用，不可用时提示 **/
	public static boolean getSDStatus(Context context) {
		// Only MEDIA_MOUNTED passes; a read-only mount counts as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		ToastUtil.showShort(context, "SD卡不可用");
		return false;
	}
}
