/*
 * Adapts a list of order statuses to poplist_item rows that show each status code, and reuses row
 * views through a ViewHolder kept in the view tag. Callers can store and read a selected position,
 * which getView does not use.
 */
package com.valvadex.hitcc.joborder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjectOrderStatus;
import com.hitcc.tcchr.R;

import java.util.List;

public class PopStatusListAdapter extends BaseAdapter {

    private Context context;
    private List<ObjectOrderStatus> popListMap;
    /**
     * -1 stands for no selection; callers set and read it.
     */
    private int selectPosition = -1;

    public PopStatusListAdapter(Context context,
                          List<ObjectOrderStatus> popListMap) {
        this.context = context;
        this.popListMap = popListMap;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return popListMap.size();
    }

    @Override
    public Object getItem(int position) {
        return popListMap.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids follow list order rather than status identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the child views only when no recycled row is given; the holder set
        // as the tag lets reused rows skip findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.poplist_item, parent, false);
            holder = new ViewHolder();
            holder.type_textview = (TextView) convertView.findViewById(R.id.type_textview);
            holder.type_pop = (RelativeLayout) convertView.findViewById(R.id.type_pop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.type_textview.setText(popListMap.get(position).getOrderStatusCode());
        return convertView;
    }

    class ViewHolder {
        public TextView type_textview;
        public RelativeLayout type_pop;
    }

}
