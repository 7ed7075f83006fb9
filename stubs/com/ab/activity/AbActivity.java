/*
 * Stand-in for AndBase's AbActivity (com.ab, not served by any registry): an Activity with an
 * inflater and a dialog that shows a view at the bottom of the screen.
 */
package com.ab.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AbActivity extends Activity {

	public LayoutInflater mInflater;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}

	/** Shows view in a dialog at the bottom; id names the dialog for closeDialog. */
	public void showDialog(int id, View view) {
		closeDialog(id);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}

	public void closeDialog(int id) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
