// Small working stand-in for the Android-PullToRefresh library, written from the app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** Pull-to-refresh around an ExpandableListView; its id android.R.id.list lets ExpandableListActivity find it. */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createList(Context context) {
        return new ExpandableListView(context);
    }
}
