package com.valvadex.hitcc.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hitcc.tcchr.R;

import java.util.List;

/** Written from its callers: a single-choice option list; the current row is drawn in the accent colour. */
public abstract class BaseOptionAdapter<T> extends BaseArrayAdapter<T> {
	private int currentIndex;

	public BaseOptionAdapter(Context context, List<T> objects) {
		super(context, objects);
	}

	public void setCurrentindex(int index) {
		currentIndex = index;
		notifyDataSetChanged();
	}

	public T getCurrentItem() {
		if (getCount() == 0) {
			return null;
		}
		return getItem(Math.min(currentIndex, getCount() - 1));
	}

	/** A row holding the TextView R.id.tv_option. */
	protected View newView(ViewGroup parent) {
		return mInflater.inflate(R.layout.item_option, parent, false);
	}

	protected void setIndexColor(int position, TextView v) {
		v.setTextColor(v.getResources().getColor(position == currentIndex ? R.color.color_006FBA : R.color.comment_text));
	}
}
