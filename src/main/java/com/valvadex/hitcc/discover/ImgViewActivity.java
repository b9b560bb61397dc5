/*
 * Shows one image full-screen, using the URI passed in the "PHONE_PATH" extra. Universal Image
 * Loader fetches the image asynchronously into the ImageView. When loading completes, the listener
 * sets the bitmap and wraps the view in a PhotoViewAttacher for zoom and pan. onDestroy releases
 * that attacher if one was created.
 */
package com.valvadex.hitcc.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图的activity
 * */
public class ImgViewActivity extends BaseActivity {

	/**
	 * Image URI read from the launching intent's extras and passed unchanged to the image loader.
	 */
	private String PHONE_PATH;
	private ImageView imgview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.imgview);
		setTitleTextGone();

		Intent it = getIntent();
		Bundle bd = it.getExtras();
		PHONE_PATH = bd.getString("PHONE_PATH");

		imgview = (ImageView) findViewById(R.id.imgview);

		// Returns at once; the bitmap reaches the listener's onLoadingComplete later.
		ImageLoader.getInstance().displayImage(PHONE_PATH, imgview,
				GlobalFunctions.options2, mLoadingListener);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// the attacher only exists once the image has loaded
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	/**
	 * Stays null until a load completes, and remains null if loading fails or is cancelled, which
	 * is why onDestroy checks it.
	 */
	PhotoViewAttacher mAttacher;

	private ImageLoadingListener mLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			imgview.setImageBitmap(loadedImage);
			// Created only after the bitmap is set, so the attacher works on the loaded drawable.
			mAttacher = new PhotoViewAttacher(imgview);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	};

}
