package com.valvadex.hitcc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Written from its callers: a GridView that grows to show all its rows (for use inside a scrolling page). */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
