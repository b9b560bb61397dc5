// Small working stand-in for the Android-PullToRefresh library, written from the app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Holds a list (id android.R.id.list) with a label row as its first header and last footer. Pulling
 * down at the top of the list grows the header, pulling up at its end grows the footer; released past
 * 48dp the label shows the refreshing text and the listener's onRefresh runs, until
 * {@link #onRefreshComplete()}. {@link #isHeaderShown()} tells a refresh from the top from a load at the
 * end. No custom XML attributes are read.
 */
public abstract class PullToRefreshBase<T extends ListView> extends FrameLayout {

    /** Which edges may be pulled. */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends ListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T list;
    private final TextView head, foot;
    private final CharSequence[][] labels = {{"Pull to refresh", "Release to refresh", "Loading..."},
            {"Pull to load more", "Release to load more", "Loading..."}};
    private final int slop, full;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private int side; // 0 none, 1 header (start), 2 footer (end)
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        full = (int) (48 * getResources().getDisplayMetrics().density);
        list = createList(context);
        list.setId(android.R.id.list);
        head = label(true);
        foot = label(false);
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createList(Context context);

    /** A TextView of height 0 inside a header/footer frame (a bare view would keep its text height). */
    private TextView label(boolean header) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(t, LayoutParams.MATCH_PARENT, 0);
        if (header) list.addHeaderView(frame, null, false);
        else list.addFooterView(frame, null, false);
        return t;
    }

    private void show(TextView t, int height, CharSequence text) {
        t.setText(text);
        t.getLayoutParams().height = height;
        t.requestLayout();
        if (t == foot && height > 0) list.setSelection(list.getCount() - 1);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart, includeEnd);
    }

    /** True while the header is pulled or refreshing, false for the footer. */
    public boolean isHeaderShown() {
        return side == 1;
    }

    public void onRefreshComplete() {
        refreshing = false;
        side = 0;
        show(head, 0, null);
        show(foot, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && side == 0 && isEnabled()) {
            float dy = e.getY() - downY;
            int n = list.getChildCount();
            if (dy > slop && (mode.ordinal() & 1) != 0 && list.getFirstVisiblePosition() == 0
                    && (n == 0 || list.getChildAt(0).getTop() >= 0)) side = 1;
            else if (-dy > slop && (mode.ordinal() & 2) != 0 && list.getLastVisiblePosition() == list.getCount() - 1
                    && (n == 0 || list.getChildAt(n - 1).getBottom() <= list.getHeight())) side = 2;
            return side != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (side == 0 || refreshing) return false;
        int height = (int) Math.abs(e.getY() - downY) / 2, action = e.getActionMasked();
        TextView t = side == 1 ? head : foot;
        CharSequence[] l = labels[side - 1];
        if (action == MotionEvent.ACTION_MOVE) {
            show(t, height, l[height >= full ? 1 : 0]);
        } else if (action == MotionEvent.ACTION_UP && height >= full) {
            refreshing = true;
            show(t, full, l[2]);
            if (listener != null) listener.onRefresh(this);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onRefreshComplete();
        }
        return true;
    }

    /** Sets the pull, release and refreshing texts of the header and/or footer. */
    public class LoadingLayoutProxy {
        private final boolean start, end;

        LoadingLayoutProxy(boolean start, boolean end) {
            this.start = start;
            this.end = end;
        }

        public void setPullLabel(CharSequence text) {
            set(0, text);
        }

        public void setReleaseLabel(CharSequence text) {
            set(1, text);
        }

        public void setRefreshingLabel(CharSequence text) {
            set(2, text);
        }

        private void set(int i, CharSequence text) {
            if (start) labels[0][i] = text;
            if (end) labels[1][i] = text;
        }
    }
}
