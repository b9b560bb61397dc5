/*
 * Bank account list with a default choice and a delete action. Each row binds the account fields
 * and a checkbox that mirrors is_default. Tapping the default area of a non-default account marks
 * it, tells the optional listener, then setDefault clears the flag on every other account and
 * redraws. Tapping delete hides the delete area and calls onDelete; the adapter itself never
 * removes the item.
 */
package com.valvadex.hitcc.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.model.AccountListBean;
import com.valvadex.hitcc.view.SwipeLayout;
import com.hitcc.tcchr.R;

import java.util.List;

public class BankCardAdapter extends BaseArrayAdapter<AccountListBean> {

	/**
	 * Stays null until setListener is called, and both click handlers check for null.
	 */
	onDefaultSelectListener listener;

	public BankCardAdapter(Context context, List<AccountListBean> objects) {
		super(context, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bank_card, null);

			holder = new ViewHolder(convertView);
			/*
			 * 直接将开窗的属性设置好
			 */
			holder.v.setVisibility(View.VISIBLE);
			holder.ll_default.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		convertView.invalidate();

		final AccountListBean accountList = getItem(position);
		holder.tv_bank_name.setText(accountList.getBank_name());
		holder.tv_bank_branch_name.setText(accountList.getBank_branch_name());
		holder.tv_bank_account.setText(accountList.getBank_account());
		// Set from the model on every bind so a recycled row never shows the previous account's
		// state.
		holder.check_box.setChecked(accountList.isIs_default());
		// Reset on every bind because the delete click hides it and the row may be reused.
		holder.fl_delete.setVisibility(View.VISIBLE);
		// 只负责默认的点击事件
		holder.ll_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an account that is already default does nothing, so repeated taps do not
				// notify the listener again.
				if (!accountList.isIs_default()) {
					accountList.setIs_default(true);
					if (listener != null) {
						// The listener runs before setDefault, so at that moment other accounts
						// may still be flagged default.
						listener.onSetDefault(position, accountList);
					}
					setDefault(accountList);
				}
			}
		});
		// 删除事件
		final ViewHolder finalHolder = holder;
		holder.fl_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden at once, then shown again on the next bind through the line above.
				finalHolder.fl_delete.setVisibility(View.GONE);
				if (listener != null) {
					listener.onDelete(position, accountList);
				}
			}
		});

		return convertView;
	}

	/**
	 * Clears is_default on every account other than the chosen one.
	 * notifyDataSetChanged() then redraws the checkboxes.
	 */
	private void setDefault(AccountListBean accountList) {
		// Compared by reference, not equals. With three accounts and the third tapped, the first
		// two become false and the third keeps true.
		for (AccountListBean account : mObjects) {
			if (account == accountList) {
				continue;
			} else {
				account.setIs_default(false);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListener(onDefaultSelectListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		/** 底部删除 **/
		FrameLayout fl_delete;
		View v;

		TextView tv_bank_name, tv_bank_branch_name, tv_bank_account;
		CheckBox check_box;
		LinearLayout ll_default;
		SwipeLayout sl;

		ViewHolder(View view) {
			tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
			tv_bank_branch_name = (TextView) view
					.findViewById(R.id.tv_bank_branch_name);
			tv_bank_account = (TextView) view
					.findViewById(R.id.tv_bank_account);
			check_box = (CheckBox) view.findViewById(R.id.check_box);
			ll_default = (LinearLayout) view.findViewById(R.id.ll_default);
			fl_delete = (FrameLayout) view.findViewById(R.id.item_delete);
			sl = (SwipeLayout) view.findViewById(R.id.item_sl);
			v = view.findViewById(R.id.v);
		}
	}

	public interface onDefaultSelectListener {
		public void onSetDefault(int position, AccountListBean accountList);

		public void onDelete(int position, AccountListBean accountList);
	}

}
