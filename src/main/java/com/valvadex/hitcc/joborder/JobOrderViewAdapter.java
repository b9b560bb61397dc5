/*
 * Builds swipeable job order rows for a list. Each row is a horizontal scroller whose content area
 * is stretched to the screen width, which leaves an action area holding click and edit buttons
 * off-screen to the right until the row is swiped. Lifting the finger snaps the row fully open or
 * fully closed, and rows recycled from the list are reset to closed. Taps on the buttons and on
 * the content area are forwarded, with the row position, to the OnClickListener the caller
 * supplies; that listener is used without a null check.
 */
package com.valvadex.hitcc.joborder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjViewJobOrderData;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

public class JobOrderViewAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this with the caller's list by reference, so the caller changes
     * that list and then calls notifyDataSetChanged.
     */
    private List<ObjViewJobOrderData> jobOrderList = new ArrayList<ObjViewJobOrderData>();
    
    private Context mcontext;
    
    private OnClickListener onClickListener;
    
    /**
     * Applied to each row's content area so that the content fills the visible width.
     */
    private int mScreentWidth;// 屏幕宽度
    
    public JobOrderViewAdapter(Context mcontext, List<ObjViewJobOrderData> jobOrderList, int mScreentWidth,
        OnClickListener onClickListener)
    {
        this.jobOrderList = jobOrderList;
        this.mcontext = mcontext;
        this.mScreentWidth = mScreentWidth;
        this.onClickListener = onClickListener;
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflating against parent with attachToRoot false lets the row's layout params come
            // from the list.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.job_order_view_item, parent, false);
            holder = new ViewHolder();
            holder.itemHorizontalScrollView =
                (HorizontalScrollView)convertView.findViewById(R.id.itemHorizontalScrollView); // 返回view中含有指定id的子view
            holder.actionLayout = convertView.findViewById(R.id.ll_action);
            holder.click = (Button)convertView.findViewById(R.id.click);
            holder.edit = (Button)convertView.findViewById(R.id.edit);
            // These tags are set only when a row is first inflated; the click listeners below use
            // getView's position directly instead.
            holder.click.setTag(position);
            holder.edit.setTag(position);
            
            holder.job_order_text = (TextView)convertView.findViewById(R.id.job_order_text);
            holder.job_order_StartDate = (TextView)convertView.findViewById(R.id.job_order_StartDate);
            holder.job_order_EndDate = (TextView)convertView.findViewById(R.id.job_order_EndDate);
            
            holder.normalItemContentLayout = convertView.findViewById(R.id.ll_content);
            // The width is set once per inflated view, before its first layout, and recycled views
            // keep it.
            holder.normalItemContentLayout.getLayoutParams().width = mScreentWidth;
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag(); // 从缓存中获取当前item布局的UI的引用
        }
        
        if (jobOrderList.size() > 0)
        {
            
            // The status must be non-null. Only "OP" orders show the edit button; any other status
            // hides it with GONE.
            if (jobOrderList.get(position).getOrder_Status().equals("OP"))
            {
                holder.edit.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.edit.setVisibility(View.GONE);
            }
            
            holder.job_order_text.setText(jobOrderList.get(position).getOrder_No());
            holder.job_order_StartDate.setText(jobOrderList.get(position).getOrder_StartDate());
            holder.job_order_EndDate.setText(jobOrderList.get(position).getOrder_EndDate());
            
        }
        
        // v is the row view whose tag holds the ViewHolder. The listener is only acted on for
        // ACTION_UP.
        convertView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        //////////// 实现项水平滚动/////////////
                        ViewHolder holder = (ViewHolder)v.getTag();
                        
                        int scrollX = holder.itemHorizontalScrollView.getScrollX(); // 获得它的水平滚动的偏移位置
                        int actionW = holder.actionLayout.getWidth();
                        // 抬起的时候，当滚动的位置超过了变量actionW的一半，就让它滚动到actionW，否则回到原来的位置
                        if (scrollX < actionW / 2)
                        {
                            holder.itemHorizontalScrollView.smoothScrollTo(0, 0); // 0, 0滚动
                        }
                        else
                        {
                            holder.itemHorizontalScrollView.smoothScrollTo(actionW, 0);// actionW, 0从原点滚开
                        }
                        // Consuming ACTION_UP stops the row from also treating the release as an
                        // ordinary click.
                        return true;
                    
                    default:
                        break;
                }
                return false;
            }
        });
        
        // 当listview停止的时候，如果某个item依旧处于滚动的情况，那么很有可能这个item就错乱了
        if (holder.itemHorizontalScrollView.getScrollX() != 0)
        {
            // Any offset left over from a previous position is cleared here.
            holder.itemHorizontalScrollView.scrollTo(0, 0);
        }
        
        // Listeners are rebound on every call so that a recycled row reports its current position.
        holder.click.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickListener.onClick(position);
                
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickListener.onEdit(position);
            }
        });
        holder.normalItemContentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickListener.onNormalItem(position);
            }
        });
        
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        
    }
    
    /**
     * Caches the row's child views in the row's tag so findViewById runs once per inflated row.
     */
    private class ViewHolder
    {
        public TextView job_order_text;
        
        public TextView job_order_StartDate;
        
        public TextView job_order_EndDate;
        
        public HorizontalScrollView itemHorizontalScrollView;
        
        public View actionLayout;
        
        public View normalItemContentLayout;
        
        public Button click;
        
        public Button edit;
    }
    
    /**
     * 编辑的监听接口
     */
    public interface OnClickListener
    {
        /**
         * 单击事件的监听
         */
        public void onClick(int position);
        
        /**
         * Fired by the edit button, which is visible only on rows whose status is "OP".
         */
        public void onEdit(int position);
        
        /**
         * 单击label的监听
         */
        public void onNormalItem(int position);
        
    }
    
}
