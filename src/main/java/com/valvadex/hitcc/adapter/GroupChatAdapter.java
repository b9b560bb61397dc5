/*
 * Shows friends as selectable rows for forming a group chat, with section headers from a
 * SectionIndexer. Friends whose ids appear in membersIdList are drawn as selected and take no
 * clicks. For the others, a per-position counter array tracks selection: tapping the name row
 * increments the counter and reports onadd, tapping the overlay view decrements it and reports
 * onremove. After each tap, the summed counters go to GroupChatActivity.setGroupCount and the list
 * redraws. setIndexer has to be called before the first getView, since getView asks mIndexer for
 * every row's section.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvadex.hitcc.chat.GroupChatActivity;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends ArrayAdapter<ObjFriend>
{
    private SectionIndexer mIndexer;
    /**
     * Set by the member check for the row being bound. Within the same getView call it decides
     * both the row's look and whether click listeners are attached.
     */
    private boolean iscleck = true;
    private List<String> membersIdList = new ArrayList<String>();
    private OnClickListener onClickListener;
    /**
     * Only stored and returned by its accessors; getView does not read it.
     */
    private int selectPosition = -1;
    /**
     * Holds one counter per list position, sized from the item count at construction. A value of 0
     * draws the row as unselected, and any other value draws it as selected.
     */
    private int[] clickPoistion;

    private int resource;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public GroupChatAdapter(Context context, int resource, List<ObjFriend> objects, OnClickListener onClickListener, List<String> membersIdList)
    {
        super(context, resource, objects);
        this.onClickListener = onClickListener;
        this.membersIdList = membersIdList;
        this.resource = resource;
        clickPoistion = new int[objects.size()];

    }

    public int getSelectPosition()
    {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition)
    {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        ObjFriend objFriend = getItem(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);

            viewHolder.avater = (ImageView) convertView.findViewById(R.id.avater);
            viewHolder.sortKey = (TextView) convertView.findViewById(R.id.sortKey);
            viewHolder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sortKeyLayout);
            viewHolder.choose = (ImageView) convertView.findViewById(R.id.choose);
            viewHolder.name_layout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
            viewHolder.view = convertView.findViewById(R.id.view);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(objFriend.getNickName());
        // Existing group members are shown as selected and cannot be toggled
        for (int i = 0; i < membersIdList.size(); i++)
        {
            // Ids are compared ignoring case. A match shows the selected drawable and the overlay,
            // sets iscleck false and stops the loop.
            if (objFriend.getFriend_id().equalsIgnoreCase(membersIdList.get(i)))
            {
                viewHolder.choose.setBackgroundResource(R.drawable.xuanzhong);
                viewHolder.view.setVisibility(View.VISIBLE);
                iscleck = false;
                break;
            }
            else
            {
                iscleck = true;
            }
        }
        // For selectable rows the counter decides the look. After one tap on the name row,
        // clickPoistion[position] is 1, so the selected drawable and the overlay show.
        if (iscleck)
        {
            if (clickPoistion[position] == 0)
            {
                viewHolder.choose.setBackgroundResource(R.drawable.weixuanzhong);
                viewHolder.view.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.choose.setBackgroundResource(R.drawable.xuanzhong);
                viewHolder.view.setVisibility(View.VISIBLE);
            }
        }

        imageLoader.displayImage("http://server.example:8087/backend" + objFriend.getImgUrl(), viewHolder.avater, GlobalFunctions.options1);

        // Same header rule as the contact list: a row shows its sort key only when it is the first
        // position of its section.
        int section = mIndexer.getSectionForPosition(position);
        if (position == mIndexer.getPositionForSection(section))
        {
            String sort = objFriend.getSortKey();
            viewHolder.sortKey.setText(sort);
            viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.sortKeyLayout.setVisibility(View.GONE);
        }

        // Listeners are set or cleared on every bind because a recycled view would otherwise keep
        // the previous row's handlers.
        if (iscleck)
        {
            viewHolder.name_layout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The counter is incremented rather than set to 1, so the count sent to
                    // setGroupCount is taps minus removals across all rows.
                    clickPoistion[position] = clickPoistion[position] + 1;
                    onClickListener.onadd(getItem(position));
                    GroupChatActivity.setGroupCount(getCounts());
                    notifyDataSetChanged();
                }
            });
            // The overlay is visible only while the row is drawn as selected, so tapping it is how
            // a row is deselected.
            viewHolder.view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    clickPoistion[position] = clickPoistion[position] - 1;
                    onClickListener.onremove(getItem(position));
                    GroupChatActivity.setGroupCount(getCounts());
                    notifyDataSetChanged();
                }
            });
        }
        else
        {
            viewHolder.name_layout.setOnClickListener(null);
            viewHolder.view.setOnClickListener(null);
        }

        return convertView;
    }

    public void setIndexer(SectionIndexer mIndexer)
    {
        this.mIndexer = mIndexer;
    }

    /**
     * The host supplies this callback to learn which friend was added or removed. It runs before
     * the group count is pushed and the list redraws.
     */
    public interface OnClickListener
    {
        void onadd(ObjFriend objFriend);

        void onremove(ObjFriend objFriend);
    }

    /**
     * Sums every counter. For example, counters {1, 0, 1} give 2.
     */
    private int getCounts()
    {
        int add = 0;

        for (int i : clickPoistion)
        {
            add = add + i;
        }
        return add;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    static class ViewHolder
    {
        public TextView name;
        public TextView sortKey;
        public ImageView avater, choose;
        private LinearLayout sortKeyLayout;
        private RelativeLayout name_layout;
        private View view;
    }

}
