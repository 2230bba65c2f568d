/*
 * Decodes a byte array into a Bitmap, returning null for null or empty input without calling
 * BitmapFactory.
 */
package com.nd.pad.icr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 * 
 */
public class ImageUtil {

	private ImageUtil() {
		super();
	}

	public static Bitmap getBitmapFromBytes(byte[] bytes) {
		Bitmap image = null;
		if (bytes != null && bytes.length > 0) {
			image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return image;
	}

}
