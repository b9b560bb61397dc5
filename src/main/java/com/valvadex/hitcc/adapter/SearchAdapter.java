/*
 * Binds a list of friend records to rows of the layout given at construction, showing each
 * friend's nickname and avatar. getView reuses a recycled row and the ViewHolder stored in its tag
 * when the list supplies one, so findViewById runs only once for each inflated row.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

//List view item adapter
public class SearchAdapter extends ArrayAdapter<ObjFriend>{

    /**
     * Layout id supplied by the caller and inflated for every new row, so that layout must contain
     * views with the ids name and avater.
     */
    private int resource;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    //initiate adapter parameters

    public SearchAdapter(Context context, int resource,List<ObjFriend> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder ;
        //get a friends object
        ObjFriend friend = getItem(position);
        //if convertView == null, inflate a new view and create its ViewHolder
        //otherwise, reuse the view and its ViewHolder
        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.avater = (ImageView) view.findViewById(R.id.avater);
            view.setTag(viewHolder);
        } else  {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(friend.getNickName());
        //load the avatar into the image view

        imageLoader.displayImage("http://api.example:8087/Backend" + friend.getImgUrl(), viewHolder.avater, GlobalFunctions.options1);

        // The avatar request above runs asynchronously, so the row is returned before its image
        // arrives; the image path from the friend record is appended to a fixed server base and
        // loaded with GlobalFunctions.options1.
        return view;
    }

    /**
     * Caches the row's child views and is kept as the row view's tag.
     */
    static class ViewHolder{
        public TextView sortKey;
        public TextView name;
        public ImageView avater;
    }


}
