package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.ObjEnquireInvoiceDetailData;

import java.util.List;

/** The lines of one invoice: staff name and NRIC/FIN, then working date and amount (SGD). */
public class EnquireInvoiceDetailAdapter extends BaseAdapter {
	private final Context context;
	private final List<ObjEnquireInvoiceDetailData> lines;

	public EnquireInvoiceDetailAdapter(Context context, List<ObjEnquireInvoiceDetailData> lines) {
		this.context = context;
		this.lines = lines;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		ObjEnquireInvoiceDetailData data = lines.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getStaffName() + "  " + data.getUenNO());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getWorkingDate() + "    $" + data.getAmountSg());
		return convertView;
	}
}
