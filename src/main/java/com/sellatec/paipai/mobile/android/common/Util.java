/*
 * Compresses a bitmap to PNG bytes; the quality hint of 100 does not matter for PNG, and recycling
 * happens only after compression has read the pixels.
 */
package com.sellatec.paipai.mobile.android.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * @return 图片的PNG字节（微信缩略图）
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
