/*
 * Shows UserInfo entries in item_contact rows with only the nickname filled in, and hides the
 * sort-key header on every row. The constructor gets a BitmapUtils instance from BitmapUtilsHelp
 * using the application context and sets nophoto as its loading and failure placeholder. getView
 * does not touch the avatar ImageView, so that view shows whatever the layout or the recycled row
 * gives it. Ids are positions, and the caller's list is held by reference.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.model.UserInfo;
import com.valvadex.hitcc.util.BitmapUtilsHelp;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GroupAdpter extends BaseAdapter
{
    private List<UserInfo> list;
    private Context context;
    private BitmapUtils bitmapUtils;

    public GroupAdpter(Context context, List<UserInfo> list)
    {
        this.context = context;
        this.list = list;
        // Passing the application context ties the helper to the app's lifetime rather than to the
        // context handed to this adapter.
        this.bitmapUtils = BitmapUtilsHelp.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.nophoto);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nophoto);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so they shift when the caller's list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        UserInfo userInfo = list.get(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.avater = (ImageView) convertView.findViewById(R.id.avater);
            viewHolder.sortKey = (TextView) convertView.findViewById(R.id.sortKey);
            viewHolder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sortKeyLayout);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        userInfo.getNick_name();

        // Hiding the header on every bind keeps recycled item_contact rows from showing a stale
        // sort key; no row here ever shows one.
        viewHolder.sortKeyLayout.setVisibility(View.GONE);
        viewHolder.name.setText(userInfo.getNick_name());

        return convertView;
    }

    static class ViewHolder
    {
        public TextView name;
        public TextView sortKey;
        private LinearLayout sortKeyLayout;
        public ImageView avater;
    }

}
