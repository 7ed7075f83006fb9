/*
 * Decodes image files at reduced size, compresses bitmaps to JPEG for Base64 upload text or for
 * saving to a file.
 */
package com.britevel.dadangjia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

	private static final int MAX_SIDE = 800;

	/** 按比例缩小读取图片 **/
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeSampled(filePath, MAX_SIDE);
	}

	/** 读取图片，按2的倍数缩小到长边不超过maxSide **/
	public static Bitmap decodeSampled(String filePath, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions, no pixels.
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Halves until the long side fits, e.g. 3000×2000 with maxSide 800: 3000 > 800, 1500 >
		// 800, 750 fits, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		// Second pass decodes the real pixels at the chosen sample size.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 图片压缩为JPEG后转成Base64 **/
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG quality 60 keeps the encoded text small.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		// Base64.DEFAULT inserts line breaks in the output.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void save(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Saved at quality 80, higher than the Base64 path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
