/*
 * Shows the local image files listed in the launching intent as a full-screen, swipeable Gallery
 * and closes when the root layout is tapped. The adapter reads the path list directly, and each
 * page decodes its file through PictureUtil at call time.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.utils.PictureUtil;

import java.util.List;

/**
 * 查看已添加的图片（本地路径），全屏左右滑动
 */
public class AddInfoGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info_grallery_activity);
		// Declared final so the anonymous adapter below can read it; the adapter keeps no copy, so
		// count and items always come from this list.
		final List<String> paths = getIntent().getStringArrayListExtra(AddInfoActivity.DATA);
		Gallery gallery = (Gallery) findViewById(R.id.pic_gallery);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// No view reuse: every call builds a new ImageView and decodes the file again,
				// downscaled by getSmallBitmap so its long side ends up at most 800 px.
				ImageView imageView = new ImageView(AddInfoGalleryActivity.this);
				// Gallery.LayoutParams is used because the parent of these views is the Gallery
				// itself.
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(PictureUtil.getSmallBitmap(paths.get(position)));
				return imageView;
			}
		});
		// 点击空白处关闭
		findViewById(R.id.rootLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
