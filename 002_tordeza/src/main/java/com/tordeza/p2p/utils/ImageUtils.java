/*
 * Scales bitmaps, shrinks them by re-encoding as JPEG until the encoded bytes fit within
 * MAX_BYTES, and writes JPEG files into a directory.
 */
package com.tordeza.p2p.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、压缩（JPEG不超过100KB）与保存
 */
public class ImageUtils {
	private static final int MAX_BYTES = 100 * 1024;

	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops in steps of 10 and stops at 10. That means at most ten encodings, and the
		// result may still be over the limit.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static void storeImageToSDCARD(Bitmap bitmap, String imageName, String dirPath) {
		File dir = new File(dirPath);
		// The result of mkdirs is not checked. A missing directory shows up as the IOException
		// below, which is only printed.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, imageName + ".jpg"))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
