/*
 * Plays the logo animation and, when it ends, routes to the login or main screen based on a flag
 * kept in the "user_info" preferences.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.utils.SharePreferenceUtil;

/**
 * 启动页：动画结束后，未登录进入登录页，已登录进入主界面
 */
public class WelcomeActivity extends Activity implements Animation.AnimationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcom_logo);
		animation.setAnimationListener(this);
		((ImageView) findViewById(R.id.welcom_logo)).startAnimation(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The preference name must match the one the login code writes, or the flag is read from
		// an empty store.
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		// A true getIsFristLogin result sends the user to LoginActivity; false goes straight to
		// MainActivity.
		Intent intent = new Intent(this, sharePreferenceUtil.getIsFristLogin()
				? LoginActivity.class : MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
