package com.britevel.dadangjia.utils.imgload;

import android.content.Context;

import java.io.File;

public class ImageUtil {

	/** 保存图片的目录，不存在时创建 **/
	public static String getPackageName(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String createFileName() {
		return System.currentTimeMillis() + ".jpg";
	}
}
