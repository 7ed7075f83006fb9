package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.britevel.dadangjia.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：每张图片一页，可缩放
 */
public class HotTalkProductDetailPagerAdapter extends PagerAdapter {

	private Context context;
	/** 图片未加载时显示的图片 **/
	private int defaultResId;
	private List<ZoomImageView> views = new ArrayList<ZoomImageView>();

	public HotTalkProductDetailPagerAdapter(Context context, int defaultResId) {
		this.context = context;
		this.defaultResId = defaultResId;
	}

	public void createViews(String[] urls, int currentIndex,
			ZoomImageView.OneClickListener listener) {
		views.clear();
		for (String url : urls) {
			ZoomImageView view = new ZoomImageView(context);
			view.setImageResource(defaultResId);
			view.setOneClickListener(listener);
			BaseApplication.mInstance.display(url, view);
			views.add(view);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
