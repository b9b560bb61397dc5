/*
 * Fills each row of a paid-wallet history list from a Hsdomain, showing its payable amount with a
 * "$" prefix and its voucher date. A row is inflated only when none is recycled, and its views are
 * cached in a ViewHolder kept as the row's tag.
 */
package com.valvadex.hitcc.job.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.Hsdomain;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class WalletHistoryAdapter extends BaseArrayAdapter<Hsdomain> {

	public WalletHistoryAdapter(Context context, List<Hsdomain> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// The row is inflated with a null parent, so the root's layout parameters from
			// com_pay_list_item are not applied against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_pay_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Hsdomain hsdomain = getItem(position);
		// A null item sets no text, so a recycled row keeps the previous item's values.
		if (null != hsdomain) {
			// The amount passes through StringUtil.format2point before "$" is prefixed, with no
			// space between them.
			holder.paymenMoney.setText("$" + StringUtil.format2point(hsdomain.getPayable_amount()));
			holder.paymenDate.setText(hsdomain.getVoucher_date());
		}
		return convertView;
	}

	class ViewHolder {
		TextView paymenMoney;
		TextView paymenDate;
		ImageView iv_agree;

		public ViewHolder(View view) {
			paymenMoney = (TextView) view.findViewById(R.id.paymenMoney);
			paymenDate = (TextView) view.findViewById(R.id.paymenDate);
			iv_agree = (ImageView) view.findViewById(R.id.iv_agree);
		}
	}
}
