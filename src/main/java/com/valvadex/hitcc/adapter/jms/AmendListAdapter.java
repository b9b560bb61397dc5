/*
 * Shows each attendance list model's list number in a plain one-line row. addObjects appends more
 * models and redraws the list.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.model.AttendanceListModel;

import java.util.List;

/** The attendance list numbers that can be amended, one per row. */
public class AmendListAdapter extends BaseArrayAdapter<AttendanceListModel> {

	public AmendListAdapter(Context context, List<AttendanceListModel> objects) {
		super(context, objects);
	}

	public void addObjects(List<AttendanceListModel> datas) {
		// Appends to the list given at construction, so that list must be modifiable, and the
		// caller's own list grows too.
		mObjects.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The simple_list_item_1 row is itself a TextView, which is why the whole row is cast.
		if (convertView == null) convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(getItem(position).getList_number());
		return convertView;
	}
}
