/*
 * Displays a String array from the launching intent as pages of a ViewPager. It opens at the page
 * named by the CURRENT_INDEX extra, or 0 when that extra is absent, and keeps a "page/total" label
 * current. init wires the adapter, the page listener and the start page, then writes the first
 * label. onPageSelected rewrites the label on every page change.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.viewcomponent.HotTalkProductDetailPagerAdapter;
import com.britevel.dadangjia.viewcomponent.ZoomImageView;

/**
 * 放大图片，可以手势缩放
 */
public class BigPhotoViewActivity extends Activity implements ZoomImageView.OneClickListener,
		ViewPager.OnPageChangeListener{

	/**
	 * Intent extra key for the String array of pages; it must be present, because init reads its
	 * length.
	 */
	public static final String MODEL = "model";
	/**
	 * Intent extra key for the zero-based starting page.
	 */
	public static final String CURRENT_INDEX = "current_index";

	private HotTalkProductDetailPagerAdapter adapter;
	private ViewPager viewPager;
	private TextView titlePage;

	private int currentIndex; // 第一个显示的图片的下标

	private String[] products;
	private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hottalk_photo_detail_activity);

        Intent intent = getIntent();
        products = intent.getStringArrayExtra(MODEL);
        currentIndex = intent.getIntExtra(CURRENT_INDEX, 0);
        
        init();
    }

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.product_detail_viewPager);
		titlePage = (TextView) findViewById(R.id.product_item_page);

		count = products.length;

		adapter = new HotTalkProductDetailPagerAdapter(this, R.drawable.ic_launcher);
		adapter.createViews(products, currentIndex, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// The label is written directly here because selecting the start page need not trigger
		// onPageSelected.
		viewPager.setCurrentItem(currentIndex);
		initDescription(currentIndex);
	}

	/**
	 * Only the back control's id finishes the activity; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_item_back:
			finish();
			break;
		}
	}

	/**
	 * 初始化右上角当前页数与总页数
	 *
	 * @param firstVisibleItem
	 */
	private void initDescription(int firstVisibleItem) {
		currentIndex = firstVisibleItem;
		// The label is one-based: index 2 of 5 pages shows "3/5".
		titlePage.setText((firstVisibleItem + 1) + "/" + count);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		initDescription(arg0);
	}

	@Override
	public void onClick() {

	}

}
