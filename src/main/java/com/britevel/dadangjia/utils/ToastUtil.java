/*
 * Shows short messages to the user: a long or short toast with the given text, or a fixed alert
 * dialog whose title, message and button text come from string resources. The dialog's only button
 * just dismisses it.
 */
package com.britevel.dadangjia.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.britevel.dadangjia.R;

public class ToastUtil {

	/**
	 * 展示长时间的提示
	 * @param context
	 * @param info
     */
	public static void showLong(Context context, String info){
		Toast.makeText(context,info,Toast.LENGTH_LONG).show();
	}

	/**
	 * 展示短时间的提示
	 * @param context
	 * @param info
     */
	public static void showShort(Context context,String info){
		Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
	}

	/************************
	 * 展示提示框
	 *********************/
	public static void showDialog(Context context){
		// A new dialog is built on each call, so repeated calls stack separate dialogs.
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.search).setMessage(R.string.search_fail)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
}
