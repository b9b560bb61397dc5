/*
 * Draws each invoice line into the two-line system row, with staff on the first line and date and
 * amount on the second. Items and mInflater come from BaseArrayAdapter.
 */
package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.model.ObjEnquireInvoiceDetailData;

import java.util.List;

/** The lines of one invoice: staff name and NRIC/FIN, then working date and amount (SGD). */
public class EnquireInvoiceDetailAdapter extends BaseArrayAdapter<ObjEnquireInvoiceDetailData> {
	public EnquireInvoiceDetailAdapter(Context context, List<ObjEnquireInvoiceDetailData> lines) {
		super(context, lines);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled, and both texts are set on every bind, so
		// no stale values from an earlier item remain.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		ObjEnquireInvoiceDetailData data = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getStaffName() + "  " + data.getUenNO());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getWorkingDate() + "    $" + data.getAmountSg());
		return convertView;
	}
}
