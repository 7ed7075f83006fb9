/*
 * Shows the My screen, where four image buttons open the user's orders, receipt addresses,
 * favourites and integral screens.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevel.dadangjia.BaseBackActivity;
import com.britevel.dadangjia.R;

public class MyActivity extends BaseBackActivity implements View.OnClickListener {

	private ImageView my_fav_iv;
	private ImageView my_addr_iv;
	private ImageView my_integral_iv;
	private ImageView my_order_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		initView();
	}

	private void initView() {
		my_fav_iv = (ImageView) findViewById(R.id.my_fav_iv);
		my_fav_iv.setOnClickListener(this);
		my_addr_iv = (ImageView) findViewById(R.id.my_addr_iv);
		my_addr_iv.setOnClickListener(this);
		my_integral_iv = (ImageView) findViewById(R.id.my_integral_iv);
		my_integral_iv.setOnClickListener(this);
		my_order_iv = (ImageView) findViewById(R.id.my_order_iv);
		my_order_iv.setOnClickListener(this);
		
		TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
		titleTV.setText("我的");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case reuses the one intent1 local for a fresh Intent; only the address case adds an
		// extra.
		case R.id.my_order_iv:
			Intent intent1 = new Intent(MyActivity.this, MyOrderActivity.class);
			startActivity(intent1);
			break;
		case R.id.my_addr_iv:
			intent1 = new Intent(MyActivity.this, MyReceiptAddressActivity.class);
			// "false" opens the address screen for browsing with a plain startActivity, while the
			// order confirmation screen passes "true" and waits for a result.
			intent1.putExtra("isFromOrder", "false");
			startActivity(intent1);
			break;
		case R.id.my_fav_iv:
			intent1 = new Intent(MyActivity.this, MyFavActivity.class);
			startActivity(intent1);
			break;
		case R.id.my_integral_iv:
			intent1 = new Intent(MyActivity.this, MyIntegralActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
