/*
 * Treats the last child as the sliding front and the first as the back it uncovers, whose width is
 * how far the front can move. A horizontal drag past the touch slop is taken from the children;
 * the front then follows the finger from where it started, held between minus that width and 0,
 * and on release animates fully open or shut.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose top child slides left to uncover the child beneath it (for example a delete
 * button); released past half the way it stays open, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

    private final int slop;
    private float downX, startX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View front() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int range() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (front() == null) return false;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            // Starting from the current translation lets an open row be dragged closed.
            startX = front().getTranslationX();
        }
        // Taps go on to the children; only a move whose horizontal distance passes the slop is
        // taken.
        return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View front = front();
        if (front == null) return super.onTouchEvent(e);
        float x = Math.max(-range(), Math.min(0, startX + e.getX() - downX));
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent such as a list from taking the gesture back mid-swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                front.setTranslationX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with a 200-pixel back, released at -120 the row opens to -200; released
                // at -80 it closes to 0.
                front.animate().translationX(x < -range() / 2f ? -range() : 0);
                break;
        }
        return true;
    }
}
