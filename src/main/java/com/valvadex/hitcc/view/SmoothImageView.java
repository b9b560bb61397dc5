package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Written from its callers: an ImageView that zooms in from, and back out to, the rectangle the picture had
 * on the previous screen (setOriginalInfo: size and screen position). The listener gets mode 1 after the
 * zoom-in and mode 2 after the zoom-out.
 */
public class SmoothImageView extends ImageView {

	public interface TransformListener {
		void onTransformComplete(int mode);
	}

	private int originalWidth, originalHeight, locationX, locationY;
	private TransformListener listener;

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		this.locationX = locationX;
		this.locationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		this.listener = listener;
	}

	/** scaleX, scaleY, translationX, translationY that put the view on the original rectangle */
	private float[] original() {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		setPivotX(0);
		setPivotY(0);
		return new float[]{getWidth() == 0 ? 0 : (float) originalWidth / getWidth(),
				getHeight() == 0 ? 0 : (float) originalHeight / getHeight(),
				locationX - loc[0] + getTranslationX(), locationY - loc[1] + getTranslationY()};
	}

	public void transformIn() {
		post(() -> {
			float[] o = original();
			setScaleX(o[0]);
			setScaleY(o[1]);
			setTranslationX(o[2]);
			setTranslationY(o[3]);
			animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).withEndAction(() -> done(1));
		});
	}

	public void transformOut() {
		float[] o = original();
		animate().scaleX(o[0]).scaleY(o[1]).translationX(o[2]).translationY(o[3]).setDuration(300).withEndAction(() -> done(2));
	}

	private void done(int mode) {
		if (listener != null) listener.onTransformComplete(mode);
	}
}
