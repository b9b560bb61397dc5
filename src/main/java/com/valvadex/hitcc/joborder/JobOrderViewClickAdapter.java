/*
 * A plain list adapter that shows each job order's number, start date and end date in a
 * non-swipeable row and has no click handling of its own. It keeps the caller's list by reference
 * and reuses row views through a ViewHolder stored in each view's tag.
 */
package com.valvadex.hitcc.joborder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjViewJobOrderData;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

public class JobOrderViewClickAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this with the caller's list, and later changes to that list show up
     * after notifyDataSetChanged.
     */
    private List<ObjViewJobOrderData> jobOrderList = new ArrayList<ObjViewJobOrderData>();
    
    private LayoutInflater mInflater;
    
    public JobOrderViewClickAdapter(Context context, List<ObjViewJobOrderData> jobOrderList)
    {
        this.jobOrderList = jobOrderList;
        this.mInflater = LayoutInflater.from(context);
        
    }
    
    @Override
    public int getCount()
    {
        return jobOrderList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return jobOrderList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Writes a line to standard output each time a row is bound.
        System.out.println("getviewxingxinglema?");
        ViewHolder holder;
        if (convertView == null)
        {
            // With a null root, the root attributes of the item layout are not turned into layout
            // params.
            convertView = mInflater.inflate(R.layout.job_order_view_click_item, null);
            holder = new ViewHolder();
            holder.job_order_text = (TextView)convertView.findViewById(R.id.job_order_text);
            holder.job_order_StartDate = (TextView)convertView.findViewById(R.id.job_order_StartDate);
            holder.job_order_EndDate = (TextView)convertView.findViewById(R.id.job_order_EndDate);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();// 从缓存中获取当前item布局的UI的引用
        }
        
        // Text is filled from the record at this position, overwriting whatever a recycled view
        // showed.
        if (jobOrderList.size() > 0)
        {
            holder.job_order_text.setText(jobOrderList.get(position).getOrder_No());
            holder.job_order_StartDate.setText(jobOrderList.get(position).getOrder_StartDate());
            holder.job_order_EndDate.setText(jobOrderList.get(position).getOrder_EndDate());
        }
        
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        
    }
    
    /**
     * Caches the three text views of a row so that recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        public TextView job_order_text;
        
        public TextView job_order_StartDate;
        
        public TextView job_order_EndDate;
        
    }
}
