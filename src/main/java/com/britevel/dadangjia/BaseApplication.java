/*
 * Initializes the shared ImageLoader once per process and builds the display options that every
 * later image request reuses. mInstance is assigned in onCreate, so display may only be called
 * after the Application has started; PicsAdapter reaches it through this static field rather than
 * holding its own loader.
 */
package com.britevel.dadangjia;

import android.app.Application;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	public static BaseApplication mInstance;

	/** 网络图片显示参数：加载中、地址为空、加载失败时都显示默认图 **/
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 异步加载网络图片
	 */
	public void display(String url, ImageView imageView) {
		// Returns at once; the bitmap is fetched or read from cache and set on the view later.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
