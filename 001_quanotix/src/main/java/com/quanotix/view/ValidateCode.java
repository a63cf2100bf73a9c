/*
 * A single shared instance draws a 160×60 bitmap of four random characters over a fixed
 * background. Each character has a random colour with every channel below 150 and is tilted and
 * nudged up or down. Four random lines are drawn across it. The code text is kept so that getCode
 * can be compared with input. Each createBitmap replaces the previous code, and the code is empty
 * until the first call.
 */
package com.quanotix.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Makes a picture of a random 4-character code with noise lines; getCode() returns the last code drawn. */
public class ValidateCode {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 160, HEIGHT = 60;
	private static ValidateCode instance;
	private final Random random = new Random();
	private String code = "";

	public static synchronized ValidateCode getInstance() {
		if (instance == null) {
			instance = new ValidateCode();
		}
		return instance;
	}

	public String getCode() {
		return code;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			// save and restore limit each rotation to its own character.
			c.save();
			// Characters start at x = 12, 46, 80 and 114 (step 136/4 = 34), with the baseline at
			// 42 moved by -4..4; the rotation is -15..15 degrees about that point.
			float x = 12 + i * (WIDTH - 24) / 4f, y = HEIGHT * 0.7f + random.nextInt(9) - 4;
			c.rotate(random.nextInt(31) - 15, x, y);
			c.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			c.restore();
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	private int randomColor() {
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
