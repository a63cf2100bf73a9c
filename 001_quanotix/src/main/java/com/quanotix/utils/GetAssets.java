/*
 * Reads an asset file whole into memory and decodes it as UTF-8, returning an empty string on any
 * IOException.
 */
package com.quanotix.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetAssets {

	/** assets 中文件的全部文本（UTF-8），读不到时为空串 */
	public static String getFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, and for a non-empty buffer it does not
			// return 0, so the loop copies every byte.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
