/*
 * Extends a ListView so that dragging down at the top grows a header bar whose height, half the
 * finger's travel, picks its label; releasing it at or past the trigger height asks the listener
 * to refresh. A footer bar asks for more rows when it is tapped, or when scrolling stops with the
 * last row on screen. The refreshing and loading flags block repeated calls until stopRefresh or
 * stopLoadMore clears them. The list listens to its own scrolling and passes each event on to the
 * listener the caller set, telling an OnXScrollListener whenever the header's height changes.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hitcc.tcchr.R;

/**
 * A ListView with a pull-down header that asks its listener to refresh, and a footer that asks it
 * to load more (tap it, or stop scrolling at the end of the list). The header is row 0.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** told whenever the header is pulled */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    private final TextView header, footer;
    /**
     * 60 dp in pixels, so a density of 2 gives 120 px; it is both the header height that arms a
     * refresh and the footer's height while loading is enabled.
     */
    private final int trigger;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    /**
     * Pull-to-refresh starts on and load-more starts off; footerAdded stops later setAdapter calls
     * from adding the footer twice.
     */
    private boolean refreshEnable = true, loadEnable, refreshing, loading, footerAdded;
    /**
     * -1 means no ACTION_DOWN in this gesture, so a first move counts as zero travel.
     */
    private float lastY = -1;
    private int pull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        header = bar(context);
        footer = bar(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added before any adapter, so the header is position 0, which is what onTouchEvent's
        // getFirstVisiblePosition() == 0 test relies on.
        addHeaderView(header, null, false);
        // Registers this list as the real scroll listener; the overridden setOnScrollListener only
        // stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
        setPull(0);
        // The footer starts at zero height with no text until setPullLoadEnable(true).
        setPullLoadEnable(false);
    }

    private static TextView bar(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) setPull(0);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footer.setText(enable ? getResources().getString(R.string.pull_to_refresh_footer_label) : "");
        height(footer, enable ? trigger : 0);
    }

    public void autoRefresh() {
        refreshing = true;
        // refreshing is set before setPull, so the header shows the refreshing label rather than
        // the release label.
        setPull(trigger);
        if (listener != null) listener.onRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        setPull(0);
    }

    public void stopLoadMore() {
        loading = false;
        // Only an enabled footer gets its label back; a disabled one stays blank.
        if (loadEnable) footer.setText(R.string.pull_to_refresh_footer_label);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void setPull(int height) {
        pull = height;
        height(header, height);
        // Refreshing wins over height; otherwise, with a trigger of 120, a height of 130 shows the
        // release label and 80 shows the pull label.
        header.setText(refreshing ? R.string.pull_to_refresh_refreshing_label
                : height >= trigger ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
        if (scrollListener instanceof OnXScrollListener) ((OnXScrollListener) scrollListener).onXScrolling(this);
    }

    /** sets the bar's height, keeping its list params (a new one would lose its header/footer view type, and the list would recycle it as a row) */
    private static void height(View bar, int height) {
        // Layout params are created only on the first call and reused after that.
        if (bar.getLayoutParams() == null) bar.setLayoutParams(new AbsListView.LayoutParams(-1, height));
        bar.getLayoutParams().height = height;
        bar.requestLayout();
    }

    private void loadMore() {
        if (!loadEnable || loading || listener == null) return;
        loading = true;
        footer.setText(R.string.pull_to_refresh_footer_refreshing_label);
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With lastY 500 and rawY 540, dy is 40 and the header grows by 20.
                float dy = lastY < 0 ? 0 : e.getRawY() - lastY;
                lastY = e.getRawY();
                // Moving up while the header is open shrinks it, and Math.max keeps it from going
                // below 0.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (pull > 0 || dy > 0)) {
                    setPull(Math.max(0, pull + (int) (dy / 2)));
                    // The event is consumed while the header is open, so the list does not scroll
                    // under it.
                    if (pull > 0) return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture; a release below the trigger, or
                // with no listener, collapses the header.
                lastY = -1;
                if (!refreshing && pull > 0) {
                    if (pull >= trigger && listener != null) {
                        autoRefresh();
                    } else {
                        setPull(0);
                    }
                }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // getCount includes the header and footer, so this fires only when the footer row itself
        // is visible.
        if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) loadMore();
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, state);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
    }
}
