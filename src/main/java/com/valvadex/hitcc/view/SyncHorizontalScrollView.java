package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * A HorizontalScrollView that moves a partner along with it (a table's title row and body); while
 * the finger moves sideways the vertical parent ScrollView does not take the touch.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private HorizontalScrollView partner;
    private ScrollView parent;
    private float downX, downY;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(SyncHorizontalScrollView view) {
        partner = view;
    }

    public void setParentScrollView(ScrollView view) {
        parent = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (partner != null && partner.getScrollX() != l) partner.scrollTo(l, partner.getScrollY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && parent != null) {
            parent.requestDisallowInterceptTouchEvent(Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY));
        }
        return super.dispatchTouchEvent(e);
    }
}
