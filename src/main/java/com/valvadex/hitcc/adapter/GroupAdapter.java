/*
 * Lists ObjGroup entries as rows showing a group photo and the group name, reusing row views
 * through a tagged ViewHolder. Photos load asynchronously by appending each group's photo path to
 * the backend prefix, using GlobalFunctions.options3 rather than the options1 used by the friend
 * adapters. The constructor stores a reference to the caller's list, so callers change the rows by
 * editing that list and then calling notifyDataSetChanged.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter
{
    static class ViewHolder
    {
        ImageView imageView;
        TextView textView;
    }

    /**
     * The empty list set here is replaced in the constructor by the caller's list.
     */
    private ArrayList<ObjGroup> groups = new ArrayList<ObjGroup>();

    protected LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public GroupAdapter(Context context, ArrayList<ObjGroup> groups)
    {
        mInflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public int getCount()
    {

        return groups.size();
    }

    public Object getItem(int position)
    {

        return groups.get(position);
    }

    /**
     * Ids are just positions, so a given group's id changes whenever entries before it are
     * inserted or removed.
     */
    public long getItemId(int position)
    {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.activity_item_group_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.avator);

            holder.textView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name and photo path are read fresh on every bind, so a recycled row never keeps a
        // previous group's text or image request.
        String img_file = groups.get(position).getGroup_photo();
        String grpname = groups.get(position).getGroup_name();

        imageLoader.displayImage("http://server.example:8087/backend" + img_file, holder.imageView, GlobalFunctions.options3);
        holder.textView.setText(grpname);

        return convertView;
    }
}
