// Small working stand-in for the SwipeMenuListView library, written from the app's calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under a horizontal drag to show the menu built by the
 * {@link SwipeMenuCreator}. A row is the adapter's view followed by one TextView per menu item, in a
 * horizontal LinearLayout that is scrolled to show them. A release past half the menu width leaves it
 * open. Positions given to the listeners do not count header views.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener onMenuItemClick;
    private OnSwipeListener onSwipe;
    private Row touched, open;
    private float downX, downY;
    private int startX;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClick = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipe = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touched = v instanceof Row ? (Row) v : null;
            if (open != null && open != touched) {
                open.scrollTo(0, 0);
                open = null;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return horizontal(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping && horizontal(e)) {
            swiping = true;
            startX = touched.getScrollX();
            if (onSwipe != null) onSwipe.onSwipeStart(touched.position);
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) return super.onTouchEvent(e);
        // The row follows the finger directly and, on release, jumps fully open or shut through
        // scrollTo with no animation, whereas the library's menu layout slides open and closed
        // with a scroller.
        int x = Math.max(0, Math.min(touched.menuWidth, startX + (int) (downX - e.getX())));
        touched.scrollTo(x, 0);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            open = x > touched.menuWidth / 2 ? touched : null;
            touched.scrollTo(open == null ? 0 : touched.menuWidth, 0);
            if (onSwipe != null) onSwipe.onSwipeEnd(touched.position);
        }
        return true;
    }

    private boolean horizontal(MotionEvent e) {
        float dx = Math.abs(e.getX() - downX);
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && touched != null && touched.menuWidth > 0
                && dx > slop && dx > Math.abs(e.getY() - downY);
    }

    /** A row: the adapter's view, then the menu items off the right edge. */
    private class Row extends LinearLayout {
        final SwipeMenu menu = new SwipeMenu();
        View content;
        int position, menuWidth;

        Row() {
            super(SwipeMenuListView.this.getContext());
            // The creator runs once for each new Row and gets the same kind of menu whatever the
            // row's view type, whereas the library's SwipeMenu also carries the adapter's view
            // type so the creator can build different menus per type.
            if (creator != null) creator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView v = new TextView(getContext());
                v.setGravity(Gravity.CENTER);
                v.setText(item.title);
                v.setTextSize(item.titleSize);
                v.setTextColor(item.titleColor);
                if (item.background != 0) v.setBackgroundResource(item.background);
                final int index = i;
                v.setOnClickListener(view -> {
                    if (onMenuItemClick == null || !onMenuItemClick.onMenuItemClick(position, menu, index)) {
                        scrollTo(0, 0);
                        if (open == this) open = null;
                    }
                });
                addView(v, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
        }

        void bind(int position, View v) {
            this.position = position;
            if (v != content) {
                if (content != null) removeView(content);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
                content = v;
            }
            scrollTo(0, 0);
            if (open == this) open = null;
        }
    }

    /** Hands everything to the app's adapter and puts each of its views in a {@link Row}. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row();
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
