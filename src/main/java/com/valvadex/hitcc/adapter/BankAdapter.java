/*
 * Binds each map in the list to a reused item_option row that shows one value from the map.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hitcc.tcchr.R;

import java.util.List;
import java.util.Map;

/** Written from its callers: a drop-down list of banks or branches; each map holds one code -> name entry, the name is shown. */
public class BankAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, and getItem returns the whole map, so a caller can still read
	 * the key of the chosen row.
	 */
	private List<Map<String, String>> data;
	private LayoutInflater inflater;

	public BankAdapter(List<Map<String, String>> data, Context context) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_option, parent, false);
		}
		// The map's first value in iteration order is shown, so a map with several entries shows
		// whichever value its implementation yields first. An empty map gives an empty row instead
		// of throwing.
		Map<String, String> item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_option)).setText(item.isEmpty() ? "" : item.values().iterator().next());
		return convertView;
	}
}
