/*
 * Lists bank accounts for choosing, binding the bank name, branch name and account number through
 * a ViewHolder kept in each row's tag. A listener can be supplied through setListener and is held
 * in a field.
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

public class SelectBankCardAdapter extends BaseArrayAdapter<AccountListBean> {

	onDefaultSelectListener listener;

	public SelectBankCardAdapter(Context context, List<AccountListBean> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The item layout is inflated and the holder created only when no recycled row exists;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_bank_card,
					null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AccountListBean accountList = getItem(position);
		holder.tv_bank_name.setText(accountList.getBank_name());
		holder.tv_bank_branch_name.setText(accountList.getBank_branch_name());
		holder.tv_bank_account.setText(accountList.getBank_account());

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when the list changes.
		return position;
	}

	/**
	 * Its single callback receives the row position and its account.
	 */
	public interface onDefaultSelectListener {
		public void onClick(int position, AccountListBean accountList);
	}

	public void setListener(onDefaultSelectListener listener) {
		this.listener = listener;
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
