/*
 * Finds the app's launcher activity through the package manager and builds it through setup. It
 * then idles the main looper for a fixed stretch so that loaded content can arrive before the
 * screen is read. Native graphics mode is what lets draw put real pixels into the ARGB bitmap,
 * which is sized to the decor view and compressed to PNG at quality 100. printTexts walks the view
 * tree depth first and prints the text of each shown, non-empty TextView.
 */
package com.quanotix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher under Robolectric with the stand-in servers up, prints the texts on
 * the screen and writes a PNG of it (system property start.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		PlatformTestSupport.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The condition is always false, so this never ends early and always idles for the full
		// 3000 limit given to idleUntil.
		PlatformTestSupport.idleUntil(() -> false, 3000);
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getName());
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and its parent directory must
		// already exist for FileOutputStream to open it.
		File png = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Returning here also skips the whole subtree, so texts inside hidden containers are never
		// printed even if their own views are visible.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
