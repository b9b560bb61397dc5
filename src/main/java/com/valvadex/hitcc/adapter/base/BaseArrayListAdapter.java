/*
 * Abstract base that holds a context, an inflater and a list for subclasses, and counts a null
 * list as empty. Each subclass draws its rows in getView.
 */
package com.valvadex.hitcc.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/** Written from its callers: a BaseAdapter over a fixed list; subclasses draw the rows. */
public abstract class BaseArrayListAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<?> mList;

	public BaseArrayListAdapter(Context context, List<?> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Only reached for positions below getCount, which is 0 for a null list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
