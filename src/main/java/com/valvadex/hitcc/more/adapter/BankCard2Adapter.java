/*
 * Read-only list of bank accounts, each row showing the bank name, branch name and account number.
 * A ViewHolder stored in the row's tag caches the three TextView lookups so recycled rows skip
 * findViewById.
 */
package com.valvadex.hitcc.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.model.AccountListBean;
import com.hitcc.tcchr.R;

import java.util.List;

public class BankCard2Adapter extends BaseArrayAdapter<AccountListBean> {

	public BankCard2Adapter(Context context, List<AccountListBean> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder is built only on first inflation, and recycled rows read it back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bank_card2, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.invalidate();

		final AccountListBean accountList = getItem(position);
		holder.tv_bank_name.setText(accountList.getBank_name());
		holder.tv_bank_branch_name.setText(accountList.getBank_branch_name());
		holder.tv_bank_account.setText(accountList.getBank_account());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	class ViewHolder {
		TextView tv_bank_name, tv_bank_branch_name, tv_bank_account;

		ViewHolder(View view) {
			tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
			tv_bank_branch_name = (TextView) view
					.findViewById(R.id.tv_bank_branch_name);
			tv_bank_account = (TextView) view
					.findViewById(R.id.tv_bank_account);
		}

	}
}
