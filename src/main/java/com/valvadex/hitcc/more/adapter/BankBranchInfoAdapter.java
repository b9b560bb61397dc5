/*
 * Option-list adapter for bank branches. Each row shows the branch name in tv_option and is
 * coloured by setIndexColor according to the current index, and setCurrentindex(String) turns a
 * branch id into that index.
 */
package com.valvadex.hitcc.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseOptionAdapter;
import com.valvadex.hitcc.model.BankBranchInfo;
import com.hitcc.tcchr.R;

import java.util.List;

public class BankBranchInfoAdapter extends BaseOptionAdapter<BankBranchInfo> {

	public BankBranchInfoAdapter(Context context, List<BankBranchInfo> objects) {
		super(context, objects);
	}

	/**
	 * Linear search on bank_branch_id where the first match wins. An unknown id or an empty list
	 * selects 0, and id must not be null because equals is called on it.
	 */
	public void setCurrentindex(String id) {
		// 找不到时默认选中第一项
		int index = 0;
		for (int i = 0; i < mObjects.size(); i++) {
			BankBranchInfo data = (BankBranchInfo) mObjects.get(i);

			if (id.equals(data.bank_branch_id)) {
				index = i;
				break;
			}
		}
		setCurrentindex(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates through newView only when no recycled row is offered.
		if (convertView == null) {
			convertView = newView(parent);
		}

		TextView v = (TextView) convertView.findViewById(R.id.tv_option);
		v.setText(((BankBranchInfo) getItem(position)).bank_branch_name);
		setIndexColor(position, v);

		return convertView;
	}

}
