/*
 * Hosts four tab activities in a TabHost and drives them from four ImageViews that act as a custom
 * tab bar. Each click selects a tab by its tag and swaps every icon so that only the selected one
 * shows its pressed drawable. The activity stores itself and its TabHost in static fields so other
 * code can reach them. focus() relies on onCreate having run first.
 */
package com.britevel.dadangjia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.britevel.dadangjia.R;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Each tag string is both the tab's id for setCurrentTabByTag and its indicator text; HOME and
	 * MY are public for use elsewhere.
	 */
	public static final String HOME = "主页";
	private static final String PREPERENT = "优惠";
	public static final String MY = "我的";
	private static final String MORE = "更多";

	/**
	 * Set after initView, so it stays null until the first onCreate finishes, and it then points
	 * at the most recently created instance.
	 */
	public static MainActivity singleton;

	private ImageView home, preperent, my, more;

	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
		singleton = this;

	}

	private void initView() {
		tabHost = getTabHost();
		TabHost.TabSpec homeSpec = tabHost.newTabSpec(HOME).setIndicator(HOME);
		homeSpec.setContent(new Intent(MainActivity.this, HomeActivity.class));
		tabHost.addTab(homeSpec);
		// Home is made current before the other tabs are added, so it is the tab shown at start.
		// The icons' starting look comes from the layout, since initView sets no drawables.
		tabHost.setCurrentTabByTag(HOME);

		TabHost.TabSpec preperentSpec = tabHost.newTabSpec(PREPERENT).setIndicator(PREPERENT);
		preperentSpec.setContent(new Intent(MainActivity.this, PreperentActivity.class));
		tabHost.addTab(preperentSpec);

		TabHost.TabSpec mySpec = tabHost.newTabSpec(MY).setIndicator(MY);
		mySpec.setContent(new Intent(MainActivity.this, MyActivity.class));
		tabHost.addTab(mySpec);

		TabHost.TabSpec moreSpec = tabHost.newTabSpec(MORE).setIndicator(MORE);
		moreSpec.setContent(new Intent(MainActivity.this, MoreActivity.class));
		tabHost.addTab(moreSpec);

		home = (ImageView) findViewById(R.id.home);
		preperent = (ImageView) findViewById(R.id.preperent);
		my = (ImageView) findViewById(R.id.my);
		more = (ImageView) findViewById(R.id.more);

		home.setOnClickListener(this);
		preperent.setOnClickListener(this);
		my.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Every case sets all four drawables, not just the new one, so exactly one icon looks
		// pressed whatever was selected before.
		case R.id.home:
			tabHost.setCurrentTabByTag(HOME);

			home.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_home_pressed));
			preperent.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_preperent));
			my.setImageDrawable(getResources()
					.getDrawable(R.drawable.xt_main_my));
			more.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_more));

			break;
		case R.id.preperent:
			tabHost.setCurrentTabByTag(PREPERENT);

			home.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_home));
			preperent.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_preperent_pressed));
			my.setImageDrawable(getResources()
					.getDrawable(R.drawable.xt_main_my));
			more.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_more));
			break;
		case R.id.my:
			tabHost.setCurrentTabByTag(MY);

			home.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_home));
			preperent.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_preperent));
			my.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_my_pressed));
			more.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_more));
			break;
		case R.id.more:
			tabHost.setCurrentTabByTag(MORE);

			home.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_home));
			preperent.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_preperent));
			my.setImageDrawable(getResources()
					.getDrawable(R.drawable.xt_main_my));
			more.setImageDrawable(getResources().getDrawable(
					R.drawable.xt_main_more_pressed));

			break;
		default:
			break;
		}
	}

	/**
	 * Switches to the MY tab with matching icons, then opens MyOrderActivity on top. It needs the
	 * four ImageViews that initView assigns.
	 */
	public void focus() {
		tabHost.setCurrentTabByTag(MY);
		home.setImageDrawable(getResources()
				.getDrawable(R.drawable.xt_main_home));
		preperent.setImageDrawable(getResources().getDrawable(
				R.drawable.xt_main_preperent));
		my.setImageDrawable(getResources().getDrawable(
				R.drawable.xt_main_my_pressed));
		more.setImageDrawable(getResources()
				.getDrawable(R.drawable.xt_main_more));
		Intent intent = new Intent(MainActivity.this, MyOrderActivity.class);
		startActivity(intent);
	}

}
