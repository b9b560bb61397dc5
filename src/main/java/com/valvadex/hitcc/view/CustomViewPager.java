package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** Written from its callers: a ViewPager whose paging swipe can be switched off (while a zoomed picture pans). */
public class CustomViewPager extends ViewPager {
	private boolean touchIntercept = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return touchIntercept && super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false; // a multi-touch pointer index the pager lost track of
		}
	}
}
