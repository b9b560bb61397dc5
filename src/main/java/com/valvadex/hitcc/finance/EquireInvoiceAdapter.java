package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjInvoiceData;

import java.util.List;

/** The invoices found: number and amount, then date, venue and payment status. */
public class EquireInvoiceAdapter extends BaseAdapter {
	private final Context context;
	private final List<ObjInvoiceData> invoices;

	public EquireInvoiceAdapter(Context context, List<ObjInvoiceData> invoices) {
		this.context = context;
		this.invoices = invoices;
	}

	@Override
	public int getCount() {
		return invoices.size();
	}

	@Override
	public Object getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		ObjInvoiceData data = invoices.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getInvoice_No() + "    $" + data.getInvoice_Amount());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getInvoice_Date() + "  " + data.getVenue_Name()
				+ "  " + data.getPayment_Status());
		return convertView;
	}
}
