/*
 * Adds a header bar as the first child and a footer bar as the last once inflated, both zero high.
 * When the user drags down with the content at its top, or up with it at its end, the touch is
 * intercepted, the pull is half the finger travel, and the matching bar is resized and relabelled.
 * Released at or past the trigger, the bar holds that height, busy is set and the listener runs;
 * every touch is then ignored until a complete call resets the pull to 0.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hitcc.tcchr.R;

/**
 * A vertical layout around a list (or any scrolling view): pulling down past the top of the list
 * asks for a refresh, pulling up past its end asks for more. The caller ends each with
 * onHeaderRefreshComplete() / onFooterRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final TextView header, footer;
    private final int trigger, slop;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean refreshEnable = true, loadEnable = true, busy;
    private float downY;
    /** the pulled height: above 0 for the header, below 0 for the footer */
    private int pull;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Trigger height: 60 dp in pixels.
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(context);
        footer = bar(context);
    }

    private static TextView bar(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both bars start at height 0; setPull later writes their heights straight into these
        // layout params.
        addView(header, 0, new LayoutParams(-1, 0));
        addView(footer, new LayoutParams(-1, 0));
    }

    public void setEnablePullTorefresh(boolean enable) {
        refreshEnable = enable;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        loadEnable = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
        headerListener = l;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
        footerListener = l;
    }

    public void onHeaderRefreshComplete() {
        busy = false;
        setPull(0);
    }

    public void onFooterRefreshComplete() {
        onHeaderRefreshComplete();
    }

    /** the scrolling child between header and footer, or null */
    private View content() {
        // Expects one child from the layout file, which sits at index 1 between the two bars.
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    private void setPull(int p) {
        pull = p;
        // Only one bar shows at a time: a positive pull sizes the header, a negative one the
        // footer.
        header.getLayoutParams().height = Math.max(p, 0);
        footer.getLayoutParams().height = Math.max(-p, 0);
        int a = Math.abs(p);
        header.setText(busy ? R.string.pull_to_refresh_refreshing_label
                : a >= trigger ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
        footer.setText(busy ? R.string.pull_to_refresh_footer_refreshing_label
                : a >= trigger ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_footer_pull_label);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen coordinates keep the reference point fixed while the bars resize and move the
        // content under the finger.
        if (e.getAction() == MotionEvent.ACTION_DOWN) downY = e.getRawY();
        if (busy || e.getAction() != MotionEvent.ACTION_MOVE) return false;
        float dy = e.getRawY() - downY;
        View c = content();
        // A downward drag past the touch slop is taken when the content is at its top or absent;
        // an upward one only when content exists and cannot scroll further down.
        return dy > slop && refreshEnable && headerListener != null && (c == null || !c.canScrollVertically(-1))
                || dy < -slop && loadEnable && footerListener != null && c != null && !c.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (busy) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_MOVE:
                // The bar follows at half the finger's speed: a 240-pixel drag gives a 120-pixel
                // pull.
                int p = (int) (e.getRawY() - downY) / 2;
                // A pull in a disabled direction, or in one without a listener, is held at 0.
                setPull(p > 0 && refreshEnable && headerListener != null || p < 0 && loadEnable && footerListener != null ? p : 0);
                return true;
            default:
                // With a trigger of 180 pixels, a pull of 150 collapses on release, while 200
                // starts a refresh with the bar settling at 180.
                if (Math.abs(pull) < trigger) {
                    setPull(0);
                } else {
                    busy = true;
                    // busy is set before setPull so the bar shows the refreshing label.
                    setPull(pull > 0 ? trigger : -trigger);
                    if (pull > 0) headerListener.onHeaderRefresh(this);
                    else footerListener.onFooterRefresh(this);
                }
                return true;
        }
    }
}
