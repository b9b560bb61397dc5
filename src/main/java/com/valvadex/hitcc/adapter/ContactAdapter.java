/*
 * Binds ObjFriend items to rows built from the layout id passed to the constructor, showing each
 * friend's nickname and an avatar loaded asynchronously by appending the item's image path to the
 * backend prefix. After setIndexer has supplied a SectionIndexer, a row that is the first position
 * of its section shows the item's sort key as a header, and every other row hides the header. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<ObjFriend>
{
    /**
     * The layout id is kept because getView inflates rows itself rather than using ArrayAdapter's
     * default view creation.
     */
    private int resource;
    private SectionIndexer mIndexer;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ContactAdapter(Context context, int resource, List<ObjFriend> objects)
    {
        super(context, resource, objects);
        this.resource = resource;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder;
        ObjFriend objFriend = getItem(position);
        // A new view gets its child views looked up once and stored in a tagged ViewHolder, so a
        // recycled view skips the findViewById calls.
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.name=(TextView)convertView.findViewById(R.id.name);
            viewHolder.avater=(ImageView)convertView.findViewById(R.id.avater);
            viewHolder.sortKey = (TextView) convertView.findViewById(R.id.sortKey);
            viewHolder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sortKeyLayout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.name.setText(objFriend.getNickName());
        imageLoader.displayImage("http://server.example:8087/backend"+objFriend.getImgUrl(), viewHolder.avater, GlobalFunctions.options1);
        
        // Only the first position of a section shows the header. For example, if positions 3 to 7
        // map to section 2 and getPositionForSection(2) returns 3, only row 3 shows its sort key.
        if (mIndexer!=null) {
			int section = mIndexer.getSectionForPosition(position);
            if(position == mIndexer.getPositionForSection(section)){
                String sort=objFriend.getSortKey();
                viewHolder.sortKey.setText(sort);
                viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.sortKeyLayout.setVisibility(View.GONE);
            }
		}
        return convertView;
    }
    
    public void setIndexer(SectionIndexer mIndexer) {
		this.mIndexer = mIndexer;
	}

	static class ViewHolder{
        public TextView name;
        public TextView sortKey;
        private LinearLayout sortKeyLayout;
        public ImageView avater;
    }
    
}
