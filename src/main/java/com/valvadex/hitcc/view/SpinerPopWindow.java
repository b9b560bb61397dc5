/*
 * Shows a list of strings in a full-width popup, the same look as the venue drop-down. A tap
 * closes the popup and passes the tapped index to the optional listener.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hitcc.tcchr.R;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface OnSpinnerPopItemClickListener {
        void onSpinnerPopItemClick(int pos);
    }

    private Context mContext;
    private ListView mListView;
    private List<String> data;
    private OnSpinnerPopItemClickListener mItemSelectListener;
    private ArrayAdapter mAdapter;

    public SpinerPopWindow(Context context, List<String> data) {
        super(context);
        mContext = context;
        this.data = data;
        init();
    }

    /**
     * The listener is optional; with null, a tap only closes the popup.
     */
    public void setOnItemSelectListener(OnSpinnerPopItemClickListener listener) {
        this.mItemSelectListener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_listview, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.review_drop_bg));
        setBackgroundDrawable(dw);
        mListView = (ListView) view.findViewById(R.id.listview);

        // simple_list_item_1 shows one text row per element of data, in list order.
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, data);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * No header view is added, so position is the index into data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before the callback, so the listener runs after the popup has closed.
        dismiss();

        if (mItemSelectListener != null) {
            mItemSelectListener.onSpinnerPopItemClick(position);
        }

    }


}
