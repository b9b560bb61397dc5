/*
 * Option-list adapter for banks. Each row shows bank_name and is coloured by setIndexColor, and
 * setCurrentindex(String) maps a bank_id to a position.
 */
package com.valvadex.hitcc.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseOptionAdapter;
import com.valvadex.hitcc.model.BankInfo;
import com.hitcc.tcchr.R;

import java.util.List;

public class BankInfoAdapter extends BaseOptionAdapter<BankInfo> {

	public BankInfoAdapter(Context context, List<BankInfo> objects) {
		super(context, objects);
	}

	/**
	 * The first match on bank_id wins, and an unknown id or an empty list selects 0. id must not
	 * be null.
	 */
	public void setCurrentindex(String id) {
		// 找不到时默认选中第一项
		int index = 0;
		for (int i = 0; i < mObjects.size(); i++) {
			BankInfo data = (BankInfo) mObjects.get(i);

			if (id.equals(data.bank_id)) {
				index = i;
				break;
			}
		}
		setCurrentindex(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(parent);
		}

		TextView v = (TextView) convertView.findViewById(R.id.tv_option);
		v.setText(((BankInfo) getItem(position)).bank_name);
		setIndexColor(position, v);

		return convertView;
	}

}
