/*
 * Shows a small menu docked to the bottom of the screen. It reports whether the user chose taking
 * a photo or the album by putting AddInfoActivity's matching request code into the result intent
 * under MENU_STATE.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.britevel.dadangjia.R;

/**
 * 图片操作菜单弹出框
 */
public class PictureMenuActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pic_menu_activity_1);

		// 为弹出框设定弹出效果
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Spans the full display width, wraps its height, draws at 80% opacity and dims what lies
		// behind by 40%.
		p.width = d.getWidth();
		p.alpha = 0.8f;
		p.dimAmount = 0.4f;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
	}

	/**
	 * 菜单按钮点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// The launching intent is sent back as the result, so its extras return along with
		// MENU_STATE. Cancel returns RESULT_CANCELED without setting MENU_STATE, and other views
		// do nothing.
		Intent intent = this.getIntent();
		if (intent != null) {
			switch (view.getId()) {
			case R.id.takePhotographs: {
				intent.putExtra(AddInfoActivity.MENU_STATE, AddInfoActivity.REQUEST_CODE_CAPTURE);
				this.setResult(RESULT_OK, intent);
				this.finish();
				break;
			}
			case R.id.albums: {
				intent.putExtra(AddInfoActivity.MENU_STATE, AddInfoActivity.REQUEST_CODE_ALBUM);
				this.setResult(RESULT_OK, intent);
				this.finish();
				break;
			}
			case R.id.cancel: {
				this.setResult(RESULT_CANCELED, intent);
				this.finish();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

}
