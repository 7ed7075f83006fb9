/*
 * Shows a network-unavailable dialog whose positive button opens the system wireless settings.
 */
package com.britevel.dadangjia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class DialogUtil {

	/** 网络不可用时提示，可进入网络设置 **/
	public static void ShowDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用")
				.setMessage("当前网络不可用，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
