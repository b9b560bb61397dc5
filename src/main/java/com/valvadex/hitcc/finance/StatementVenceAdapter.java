/*
 * Supplies one row per ObjectVenue to a drop-down popup list, showing only the venue name. Rows
 * are inflated against the parent without attaching them, and are recycled through a ViewHolder
 * stored in each row's tag.
 */
package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjectVenue;
import com.hitcc.tcchr.R;

import java.util.List;

public class StatementVenceAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller must call notifyDataSetChanged after changing it.
	 */
	private List<ObjectVenue> popListMap;
	private Context context;
	private LayoutInflater inflator;
	
	static class ViewHolder {
		TextView venceName;
		RelativeLayout type_pop;
		
	}
	/** 
	 * 构造方法 
	 * @param context 上下文 
	 * @param popListMap 将要显示的数据 
	 */
	public StatementVenceAdapter(Context context,
			List<ObjectVenue> popListMap) {
		super();
		
		this.popListMap = popListMap;
		this.context = context;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false applies the item layout's parameters
			// while leaving the attaching to the list view.
			convertView = inflator.inflate(R.layout.popwindow_droppdown_item, parent,false);
			
			holder.venceName = (TextView) convertView.findViewById(R.id.tv_venueName);
			holder.type_pop = (RelativeLayout) convertView.findViewById(R.id.type_pop);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old text until this point, so the name is set on every call.
		ObjectVenue data = popListMap.get(position);
		
		String venueStr = data.getVenue_Name();
		holder.venceName.setText(venueStr);
		
		return convertView;
	}
	

}
