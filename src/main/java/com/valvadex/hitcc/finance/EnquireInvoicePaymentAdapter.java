package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjectPayStatus;
import com.hitcc.tcchr.R;

import java.util.List;

/** The payment statuses to search invoices by, shown by their code in the popup rows. */
public class EnquireInvoicePaymentAdapter extends BaseAdapter {
	private final Context context;
	private final List<ObjectPayStatus> statuses;

	public EnquireInvoicePaymentAdapter(Context context, List<ObjectPayStatus> statuses) {
		this.context = context;
		this.statuses = statuses;
	}

	@Override
	public int getCount() {
		return statuses.size();
	}

	@Override
	public Object getItem(int position) {
		return statuses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.poplist_item, parent, false);
		((TextView) convertView.findViewById(R.id.type_textview)).setText(statuses.get(position).getPaymentStatusCode());
		return convertView;
	}
}
