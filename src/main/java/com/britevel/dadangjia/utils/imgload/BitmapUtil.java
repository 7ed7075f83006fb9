package com.britevel.dadangjia.utils.imgload;

import android.graphics.Bitmap;

import com.britevel.dadangjia.utils.PictureUtil;

public class BitmapUtil {

	private static final int THUMB_SIDE = 200;

	/** 读取本地图片的缩略图 **/
	public static Bitmap getimage(String path) {
		return PictureUtil.decodeSampled(path, THUMB_SIDE);
	}
}
