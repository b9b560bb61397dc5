/*
 * Splits its height into 27 equal cells, A to Z and '#', and draws one letter in each. A touch
 * maps its y position to a cell index, and the listener is told only when that index changes;
 * lifting or cancelling clears the choice and the grey background, so the next touch reports
 * again.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Written from its callers: the A-Z index strip beside a contact list; touching or sliding over a letter reports it. */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#006FB7"));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length();
		// Text is 80% of a cell high but no larger than 14 dp.
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length(); i++) {
			// Each baseline sits a fifth of a cell above the bottom of its cell.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a 540-pixel bar has 20-pixel cells, so y 45 gives index 2, "C"; a finger slid
		// well past either end gives an index the range check below ignores.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundColor(0x22000000);
			if (index != chosen && index >= 0 && index < LETTERS.length()) {
				chosen = index;
				if (listener != null) listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
			}
		}
		return true;
	}
}
