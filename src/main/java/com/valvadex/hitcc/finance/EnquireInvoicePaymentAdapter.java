/*
 * Draws each payment status as a poplist_item row whose only text is its status code, reusing rows
 * the list view recycles.
 */
package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.ObjectPayStatus;
import com.hitcc.tcchr.R;

import java.util.List;

/** The payment statuses to search invoices by, shown by their code in the popup rows. */
public class EnquireInvoicePaymentAdapter extends BaseArrayAdapter<ObjectPayStatus> {
	public EnquireInvoicePaymentAdapter(Context context, List<ObjectPayStatus> statuses) {
		super(context, statuses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the parent but not attached to it; the list view adds the row itself.
		if (convertView == null) convertView = mInflater.inflate(R.layout.poplist_item, parent, false);
		((TextView) convertView.findViewById(R.id.type_textview)).setText(getItem(position).getPaymentStatusCode());
		return convertView;
	}
}
