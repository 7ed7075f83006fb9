/*
 * Shows and hides a modal loading dialog whose content is inflated from the loading layout once,
 * in the constructor, and reused on every show. The dialog is built before any show call. It
 * closes on the back key but not on a touch outside it, and its message text carries over between
 * shows.
 */
package com.britevel.dadangjia.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britevel.dadangjia.R;

import java.util.Timer;
import java.util.TimerTask;

public class LodingWaitUtil {
	
	private View myView;
	private Dialog dialog;
	private Context context;
	
	private TextView lodingTxt;//进度中文本

	public LodingWaitUtil(Context context) {
		this.context = context;
		myView=LayoutInflater.from(context).inflate(R.layout.loading, null);
		lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化对话框
	 */

	private void initView() {
		dialog=new Dialog(context, R.style.dialog1);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myView, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
	}
	public void showAlertDialog(String... strings)
	{
		// The text changes only when exactly one argument is given; with none or several, the
		// previous message stays.
		if(strings.length==1){
			lodingTxt.setText(strings[0]);
		}
		dialog.show();
	}
	public void cancelAlertDialog()
	{
		if(dialog!=null){
			dialog.dismiss();			
		}
		else {
			Log.e("tag", "dialog==null");
			Timer ti = new Timer();
			// Dismissal is tried once more, one second later, through RemindTask.
			ti.schedule(new RemindTask(), 1000);
		}
		
	}
	class RemindTask extends TimerTask {
        public void run() {	
        	Log.e("tag", "dismiss()");
        	dialog.dismiss();  
        }
       }
	
}
