/*
 * Shows the More screen, whose three controls open AboutActivity, run a version check through
 * Versionparse, or log the user out.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevel.dadangjia.BaseBackActivity;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.version.Versionparse;

public class MoreActivity extends BaseBackActivity implements View.OnClickListener {

	private Button btn_logout;

	private SharePreferenceUtil sharePreferenceUtil;	//用户数据
	
	private Versionparse versionparse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		initView();
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
		titleTV.setText("更多");
		
		TextView more_about = (TextView) findViewById(R.id.more_about);
		TextView more_version = (TextView) findViewById(R.id.more_version);
		more_about.setOnClickListener(this);
		more_version.setOnClickListener(this);

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; only the about and logout branches use it.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.more_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.more_version:// 检查更新
			// A new Versionparse is made on each tap, given this Activity as context and type 1,
			// and execute() starts the check.
			versionparse = new Versionparse();
			versionparse.setContext(MoreActivity.this);
			versionparse.setType(1);
			versionparse.execute();
			break;
		case R.id.btn_logout:// 退出登录
			// Logging out sets the first-login flag back to true before LoginActivity opens, and
			// finish() takes this screen off the back stack so going back from the login screen
			// does not land here.
			sharePreferenceUtil.setIsFristLogin(true);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}
}
