/*
 * Lets the user photograph an ID card with the system camera. The camera writes the full image to
 * picture.jpg in the app's external Pictures directory. When the camera returns, the file is
 * decoded at reduced size, scaled and compressed, saved as "11" in the same directory, and shown
 * in the ImageView. onClick launches the camera, and onActivityResult picks up the file;
 * REQUEST_CODE links the two calls.
 */
package com.tordeza.p2p.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordeza.p2p.R;
import com.tordeza.p2p.utils.ImageUtils;

import java.io.File;

public class UploadIdCardActivity extends Activity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img;
	private Button upload;
	private Context context;
	private Bitmap bitMap;
	/**
	 * Ties the camera launch in onClick to its handling in onActivityResult.
	 */
	private final static int REQUEST_CODE=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadidcard);
		init();
	}
	private void init() {
		context=this;
		tv_title=(TextView) findViewById(R.id.tv_title);
		img=(ImageView) findViewById(R.id.img);
		upload=(Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);
		tv_title.setText("上传身份证");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or any other result code leaves the view unchanged.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_CODE){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8; // 按1/8解码，不把整张照片读入内存
				// Reads the same path that onClick passed to the camera; inSampleSize 8 decodes a
				// 4000x3000 photo as 500x375.
				Bitmap camorabitmap =BitmapFactory.decodeFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/picture.jpg", options);
				if(camorabitmap != null){					
					//缩小为原图的1/10后压缩
					this.bitMap = ImageUtils.PicZoom(camorabitmap, camorabitmap.getWidth()*8/10, camorabitmap.getHeight()*8/10);
					// Compresses the scaled copy; just before this, each side is cut to 8/10 with
					// integer math, so 500x375 becomes 400x300.
					this.bitMap = ImageUtils.compressImage(bitMap);					
					// The decoded source is recycled once the scaled copy exists, and only bitMap
					// is used from here on.
					camorabitmap.recycle();
					img.setVisibility(View.VISIBLE);
					// Written as "11" into the same Pictures directory that holds the camera file.
					ImageUtils.storeImageToSDCARD(bitMap, "11", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString());
					img.setImageBitmap(bitMap);
				}				
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.upload:			
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"picture.jpg"));
			// With EXTRA_OUTPUT the camera saves the full image to this file, which is why
			// onActivityResult reads the file rather than the returned Intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, REQUEST_CODE);
			break;
		}
	}

}
