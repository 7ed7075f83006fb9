package com.britevel.dadangjia.utils.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	private static final int THUMB_SIDE = 200;

	/** 读取本地图片的缩略图 **/
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > THUMB_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
