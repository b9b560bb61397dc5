package com.valvadex.hitcc.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a List<T> (null means empty); subclasses draw the rows. */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mObjects;

    public BaseArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = objects == null ? new ArrayList<T>() : objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** shows these rows instead; the list may be the adapter's own one */
    public void replace(List<T> objects) {
        mObjects = objects == null ? new ArrayList<T>() : new ArrayList<T>(objects);
        notifyDataSetChanged();
    }

    public List<T> getAll() {
        return mObjects;
    }
}
