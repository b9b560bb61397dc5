/*
 * Holds only line numbers. Each addSize call inserts the next number, and each row shows its
 * number as #n.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The detail lines of the job order enquiry, numbered in the order they were added. */
public class EnquireJobAdapter extends BaseAdapter {
	private final Context context;
	private final List<Integer> rows = new ArrayList<>();

	public EnquireJobAdapter(Context context) {
		this.context = context;
	}

	/** adds a new line at this position */
	public void addSize(int position) {
		// The new number is always the count plus one, and its position is clamped to the end.
		// With rows [1, 2], addSize(0) gives [3, 1, 2] and addSize(9) gives [1, 2, 3]. A negative
		// position throws.
		rows.add(Math.min(position, rows.size()), rows.size() + 1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Integer getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText("#" + getItem(position));
		return convertView;
	}
}
