/*
 * Swipe-menu list that takes over touch gestures from its children as soon as the finger moves
 * sideways, comparing each move's raw screen X with the X recorded at the down event.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class CustomSwipeMenuListView extends SwipeMenuListView {
    /**
     * Raw screen X of the latest ACTION_DOWN, so each move is measured from the touch start rather
     * than from the previous move.
     */
    private float mLastMotionX;

    public CustomSwipeMenuListView(Context context) {
        super(context);
    }

    public CustomSwipeMenuListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int x = (int) event.getRawX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                final int deltaX = x
                        - (int) mLastMotionX;
                // Any whole-pixel shift counts, but the int casts truncate, so a move from 100.0
                // to 100.7 gives zero and is not intercepted.
                if (Math.abs(deltaX) > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                break;
        }
        return false;
    }
}
