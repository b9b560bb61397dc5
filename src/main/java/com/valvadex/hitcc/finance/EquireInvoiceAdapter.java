/*
 * Turns each found invoice into the two-line system row. A row is inflated only when none is
 * recycled, and both lines are rewritten on every bind.
 */
package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.ObjInvoiceData;

import java.util.List;

/** The invoices found: number and amount, then date, venue and payment status. */
public class EquireInvoiceAdapter extends BaseArrayAdapter<ObjInvoiceData> {
	public EquireInvoiceAdapter(Context context, List<ObjInvoiceData> invoices) {
		super(context, invoices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		// Fields are joined as given: an invoice_Amount of "12.50" shows as "$12.50", and a null
		// field prints as "null".
		ObjInvoiceData data = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getInvoice_No() + "    $" + data.getInvoice_Amount());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getInvoice_Date() + "  " + data.getVenue_Name()
				+ "  " + data.getPayment_Status());
		return convertView;
	}
}
