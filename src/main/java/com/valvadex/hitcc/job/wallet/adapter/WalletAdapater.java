/*
 * Binds each WalletCompany in the list to a row view, reusing the recycled row when the list
 * passes one in, and looks up the row's text views on every call.
 */
package com.valvadex.hitcc.job.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.WalletCompany;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * One row per company of the wallet tabs: the company name and its amount, in com_pay_list_item
 * like the other wallet lists.
 */
public class WalletAdapater extends BaseArrayAdapter<WalletCompany> {
	public WalletAdapater(Context context, List<WalletCompany> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row hides iv_agree. A recycled row was hidden when it was first
		// made, so reusing it never shows the icon again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.com_pay_list_item, parent, false);
			convertView.findViewById(R.id.iv_agree).setVisibility(View.GONE);
		}
		// The company name goes into paymenDate. total_amount passes through
		// StringUtil.format2point and gets a "$" prefix before going into paymenMoney.
		WalletCompany company = getItem(position);
		((TextView) convertView.findViewById(R.id.paymenDate)).setText(company.company_name);
		((TextView) convertView.findViewById(R.id.paymenMoney)).setText("$" + StringUtil.format2point(company.total_amount));
		return convertView;
	}
}
