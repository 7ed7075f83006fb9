/*
 * Binds a list of image URLs to rows whose ImageView is filled asynchronously through
 * BaseApplication.display. Tapping any row opens BigPhotoViewActivity with the whole list as a
 * String array plus the tapped position, so the viewer can page through every image starting from
 * that one.
 */
package com.britevel.dadangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;

import java.util.List;

/**
 * 详情页的图片列表
 */
public class PicsAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PicsAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their inflated layout; only the image and the click listener are
		// rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_layout, null);
		}
		BaseApplication.mInstance.display(list.get(position),
				(ImageView) convertView.findViewById(R.id.iv_1));
		// 点击图片查看大图
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BigPhotoViewActivity.class);
				// The array is built at click time, so it reflects the list contents when the user
				// taps, not when the row was bound.
				intent.putExtra(BigPhotoViewActivity.MODEL, list.toArray(new String[list.size()]));
				intent.putExtra(BigPhotoViewActivity.CURRENT_INDEX, position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
