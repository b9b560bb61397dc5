/*
 * Shows one picture for zooming, chosen from the intent's "flag" and "path" extras and loaded with
 * Universal Image Loader. When loading completes, the bitmap is set and a PhotoViewAttacher is
 * attached for pinch zoom, which onDestroy cleans up.
 */
package com.valvadex.hitcc.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * @name EnlargeImageActivity
 * @description 放大图片的Activity
 *
 */

public class EnlargeImageActivity extends BaseActivity {
	private ImageLoader imageLoader;
	private ImageView imageView;

	PhotoViewAttacher mAttacher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		setTitleTextGone();
		imageLoader = ImageLoader.getInstance();
		imageView = (ImageView) findViewById(R.id.enlarge_image);

		Intent i=getIntent();
		String flag=i.getStringExtra("flag");
		String imgPath=i.getStringExtra("path");

		// For chat images, isDownLoad marks a local file that is wrapped as a file URI; otherwise
		// the path is passed on as a ready URI.
		if("chat".equals(flag)){
			if(i.getBooleanExtra("isDownLoad",false)){
				imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), imageView,GlobalFunctions.options2,mLoadingListener);
			}else{
				imageLoader.displayImage(imgPath, imageView,GlobalFunctions.options2,mLoadingListener);
			}
		}else{
			// Paths starting with "/uploads", such as "/uploads/a.jpg", are server-relative and
			// get the backend base prefix; any other path, or one shorter than eight characters,
			// is read as a local file.
			if (imgPath != null && imgPath.length() >= 8) {

				if (imgPath.subSequence(0, 8).equals("/uploads")) {
					ImageLoader.getInstance()
					.displayImage("http://chat-server.example:8087/HiTCC_Backend"+imgPath, imageView,
							GlobalFunctions.options1,
							mLoadingListener);
				} else {
					ImageLoader.getInstance()
					.displayImage(
							ImageDownloader.Scheme.FILE.wrap(imgPath),
							imageView, GlobalFunctions.options1,
							mLoadingListener);
				}
			} else {
				ImageLoader.getInstance()
				.displayImage(
						ImageDownloader.Scheme.FILE.wrap(imgPath),
						imageView, GlobalFunctions.options1,
						mLoadingListener);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAttacher is only set after a successful load, so it stays null if loading failed or was
		// cancelled.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	private ImageLoadingListener mLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap bitmap) {
			// The attacher is created after the bitmap is in place, so it works on the loaded
			// image.
			imageView.setImageBitmap(bitmap);
			// 使图片支持尖缩放
			mAttacher = new PhotoViewAttacher(imageView);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
