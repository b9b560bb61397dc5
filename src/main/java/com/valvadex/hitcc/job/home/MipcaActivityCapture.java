/*
 * Scans a QR code with the back camera's preview and hands its text back to the caller. The camera
 * starts only once the surface exists and camera permission is granted, whichever comes last:
 * surfaceCreated and onRequestPermissionsResult each check the other condition. Frames are
 * requested one at a time and each is decoded on a new thread; a miss re-arms the one-shot
 * callback on the UI thread, so at most one decode runs at a time. Destroying the surface releases
 * the camera.
 */
package com.valvadex.hitcc.job.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * Written from its callers: QR scanner. Shows the back camera and decodes preview frames with zxing core;
 * returns the extras result_type 1 with result_string (the decoded text), or result_type 2 when the camera
 * cannot be used.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Limited to QR codes in onCreate, and reset after every decode attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE)));
		SurfaceView view = new SurfaceView(this);
		setContentView(view);
		view.getHolder().addCallback(this);
		// Without the permission, starting waits for onRequestPermissionsResult; with it,
		// surfaceCreated starts the camera.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty result when the request is cancelled, ends the activity with
		// result_type 2.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (holder != null) startCamera();
		} else {
			finishWith(2, null);
		}
	}

	private void startCamera() {
		// Guards against a second open when both the permission and the surface have arrived.
		if (camera != null) return;
		try {
			camera = Camera.open();
			// Turns only the displayed preview to portrait; the bytes given to onPreviewFrame stay
			// in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			Camera.Parameters p = camera.getParameters();
			// Continuous focus is set only where the device lists it; otherwise the default mode
			// stays.
			if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.startPreview();
			// One-shot: only the next frame is delivered, and the next request is made only after
			// this frame fails to decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			finishWith(2, null);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera cam) {
		// The preview size is read on the camera callback's thread before the worker starts; the
		// first width × height bytes are read as the luminance plane of the whole frame, not
		// mirrored.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			public void run() {
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
							0, 0, size.width, size.height, false);
					// decodeWithState reuses the QR-only hints; finding no code throws, which
					// lands in the catch below.
					final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					runOnUiThread(new Runnable() {
						public void run() {
							finishWith(1, result.getText());
						}
					});
				} catch (Exception e) {
					// nothing found in this frame: try the next one
					runOnUiThread(new Runnable() {
						public void run() {
							// The camera may already have been released by surfaceDestroyed, hence
							// the null check.
							if (camera != null) camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						}
					});
				} finally {
					reader.reset();
				}
			}
		}).start();
	}

	/**
	 * result_string is null for type 2, and both outcomes use RESULT_OK, so callers must read
	 * result_type.
	 */
	private void finishWith(int type, String text) {
		Intent data = new Intent();
		data.putExtra("result_type", type);
		data.putExtra("result_string", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		// Clearing holder means a later permission grant skips startCamera until the surface comes
		// back.
		holder = null;
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
