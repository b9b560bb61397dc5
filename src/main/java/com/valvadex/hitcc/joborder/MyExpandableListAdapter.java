/*
 * Adapts a list of job order detail records to an expandable list. Each record is one group with
 * exactly one child, and both are backed by the same record. The group row shows the date, the
 * time range, a "(request/confirmed)" count, a remark marker and an expand arrow. The child row
 * shows the three quantities, the SPO and SPR numbers and the remark text. Group and child rows
 * are inflated from the two layout resources passed in; both use the one ViewHolder class, and
 * each fills only the fields present in its own layout.
 */
package com.valvadex.hitcc.joborder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Activity;

import com.valvadex.hitcc.job.model.ObjViewJobOrderDetailData;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;

import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * The caller's list is held by reference; edit it, then call notifyDataSetChanged.
     */
    private List<ObjViewJobOrderDetailData> groups;
    
    private LayoutInflater inflater;
    
    private int groupResource;
    
    private int childResource;
    
    /**
     * This class is shared by both row kinds. Group views set data, start_time, end_time,
     * req_confirm, liss_up and remark, while child views set the quantity, number and remarks_text
     * fields.
     */
    class ViewHolder
    {
        public TextView spr_no_text;
        
        public TextView spo_no_text;
        
        public TextView confirmed_text;
        
        public TextView processed_text;
        
        public TextView request_text;
        
        public TextView req_confirm;
        
        public TextView start_time;
        
        public TextView end_time;
        
        public TextView data;
        
        public ImageView liss_up;
        
        public ImageView remark;
        
        public TextView remarks_text;
    }
    
    /**
     * @param groupResource 父项item资源
     * @param childResource 子项item资源
     */
    public MyExpandableListAdapter(Context context, List<ObjViewJobOrderDetailData> groups, int groupResource,
        int childResource)
    {
        super();
        this.groups = groups;
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        inflater = ((Activity)context).getLayoutInflater();
        this.groupResource = groupResource;
        this.childResource = childResource;
    }
    
    @Override
    public int getGroupCount()
    {
        return groups.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every group has exactly one child, the detail panel for the same record.
        return 1;
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // childPosition is ignored, and the child resolves to the group's own record.
        return groups.get(groupPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Because there is only one child, this is 0 for every group.
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(groupResource, parent, false);
            holder = new ViewHolder();
            holder.data = (TextView)convertView.findViewById(R.id.data);
            holder.start_time = (TextView)convertView.findViewById(R.id.start_time);
            holder.end_time = (TextView)convertView.findViewById(R.id.end_time);
            holder.req_confirm = (TextView)convertView.findViewById(R.id.req_confirm);
            holder.liss_up = (ImageView)convertView.findViewById(R.id.liss_up);
            holder.remark = (ImageView)convertView.findViewById(R.id.remark);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.data.setText(groups.get(groupPosition).getOrderDetail_StartDate());
        holder.start_time.setText(groups.get(groupPosition).getOrderDetail_StartTime());
        holder.end_time.setText(groups.get(groupPosition).getOrderDetail_EndTime());
        
        String req_confirm_string;
        // The request quantity comes first: request 5 and confirmed 3 give "(5/3)".
        req_confirm_string =
            "(" + groups.get(groupPosition).getRequest_Qty() + "/" + groups.get(groupPosition).getConfirmed_Qty() + ")";
        holder.req_confirm.setText(req_confirm_string);
        
        if (IsNullUtils.isNull(groups.get(groupPosition).getRemarks()))
        {
            // INVISIBLE rather than GONE keeps the icon's space, so the other views in the row do
            // not shift.
            holder.remark.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.remark.setVisibility(View.VISIBLE);
        }
        
        if (isExpanded == true)
        {
            // The arrow image is chosen from isExpanded on every bind, so recycled group views
            // show the right direction.
            holder.liss_up.setBackgroundResource(R.drawable.liss_down);
        }
        else
        {
            holder.liss_up.setBackgroundResource(R.drawable.liss_up);
        }
        
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(childResource, parent, false);
            holder = new ViewHolder();
            holder.request_text = (TextView)convertView.findViewById(R.id.request_text);
            holder.processed_text = (TextView)convertView.findViewById(R.id.processed_text);
            holder.confirmed_text = (TextView)convertView.findViewById(R.id.confirmed_text);
            holder.spo_no_text = (TextView)convertView.findViewById(R.id.spo_no_text);
            holder.spr_no_text = (TextView)convertView.findViewById(R.id.spr_no_text);
            holder.remarks_text = (TextView)convertView.findViewById(R.id.remarks_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // All child fields are read from the group's record, matching getChild.
        holder.request_text.setText(groups.get(groupPosition).getRequest_Qty());
        holder.processed_text.setText(groups.get(groupPosition).getProcessed_Qty());
        holder.confirmed_text.setText(groups.get(groupPosition).getConfirmed_Qty());
        holder.spo_no_text.setText(groups.get(groupPosition).getSPO_NO());
        holder.spr_no_text.setText(groups.get(groupPosition).getSPR_NO());
        holder.remarks_text.setText(groups.get(groupPosition).getRemarks());
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the list deliver taps on child rows.
        return true;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        
    }
    
}
