/*
 * Follows an ID-card photo from CombFreezeActivity's more-options popup into UploadIdCardActivity
 * and through a camera capture. The test writes a 1200x800 JPEG into the app's pictures folder and
 * answers the capture with RESULT_OK and no data. It then checks that the screen shows a copy
 * scaled to a tenth and stores it as 11.jpg within 100 KB.
 */
package com.tordeza.p2p.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tordeza.p2p.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real JPEG encoding, decoding and scaling, so the sizes checked below
 * are real pixel and byte counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadIdCardTest {

	@Test
	public void popupPhotoIsScaledCompressedAndStored() throws Exception {
		Intent intent = H5Fixture.start(CombFreezeActivity.class, "COMB_BIDDING", "app.combBidding", "{}");
		CombFreezeActivity comb = Robolectric.buildActivity(CombFreezeActivity.class, intent).setup().get();
		comb.findViewById(R.id.sp_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_upload_idcard).performClick();
		Intent next = shadowOf(comb).getNextStartedActivity();
		assertEquals(UploadIdCardActivity.class.getName(), next.getComponent().getClassName());

		UploadIdCardActivity upload = Robolectric.buildActivity(UploadIdCardActivity.class, next).setup().get();
		File dir = upload.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The screen must read this file after the capture returns, because the capture result
		// carries no data: solid blue, JPEG quality 95.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "picture.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		upload.findViewById(R.id.upload).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);

		ImageView img = (ImageView) upload.findViewById(R.id.img);
		assertEquals(View.VISIBLE, img.getVisibility());
		// 1200 wide becomes 120, and below 800 high becomes 80: one tenth each way, so the aspect
		// ratio is kept.
		assertEquals(120, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		File stored = new File(dir, "11.jpg");
		// The stored file must be non-empty and at most 102400 bytes.
		assertTrue(stored.length() > 0 && stored.length() <= 100 * 1024);
		assertEquals(80, BitmapFactory.decodeFile(stored.getPath()).getHeight());
	}
}
