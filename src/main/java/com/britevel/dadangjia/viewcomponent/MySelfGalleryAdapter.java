/*
 * Feeds GalleryEntity pictures to a Gallery widget as ImageViews. With more than one image,
 * getCount reports Integer.MAX_VALUE and getView maps each position back onto the list with a
 * modulo, so scrolling wraps around. Images are loaded only when a new ImageView is created.
 */
package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.entity.GalleryEntity;

import java.util.ArrayList;

public class MySelfGalleryAdapter extends BaseAdapter {

	private Context _context;

	// 图片列表
	private ArrayList<GalleryEntity> imgList;

    /**
     * 通用图片加载（利用开源工具ImageLoader）
     */
    private ImageLoader imageLoader = null;
	public MySelfGalleryAdapter(Context context,ArrayList<GalleryEntity> galleryList) {

		this._context = context;
		this.imgList = galleryList;

        imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {

        // A null list gives 0 and a single image gives 1; any other size, including an empty list,
        // gives Integer.MAX_VALUE.
        return imgList != null ? (imgList.size() == 1 ? 1 : Integer.MAX_VALUE) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	/**
	 * 设置数据
	 */
	public void setInfoList(ArrayList<GalleryEntity> mlist) {

		// Swaps the list without notifying, so shown rows change only after notifyDataSetChanged.
		this.imgList = mlist;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			ImageView imageView = new ImageView(_context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			convertView = imageView;

			// 只在新建视图时加载图片
			if (imgList != null && imgList.size() > 0) {
				// With 3 images, position 7 maps to 7 % 3 = 1, which is the second image.
				String url = imgList.get(position%imgList.size()).getPicUrl();

	            BaseApplication.mInstance.display(url, imageView);
			}
		}

		// A recycled view is returned unchanged, still showing the image it loaded when it was
		// created.
		return convertView;
	}
}
