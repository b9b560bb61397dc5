/*
 * Turns a list of statement-of-account records into rows showing invoice number, amount, working
 * period and invoice date. The list is held by reference, so the caller must call
 * notifyDataSetChanged after changing it. getView reuses recycled rows through a ViewHolder kept
 * in each row view's tag.
 */
package com.valvadex.hitcc.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjStatementAccountData;
import com.hitcc.tcchr.R;

import java.util.List;

public class StatementAccountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and not copied; getCount, getItem and getView all read it directly.
	 */
	private List<ObjStatementAccountData> statementAccountData;
	private LayoutInflater inflator;
	
	static class ViewHolder {
		TextView invoiceNo;
		TextView amount;
		TextView workingDate;
		TextView invoiceDate;
		
	}

	public StatementAccountAdapter(Context context,List<ObjStatementAccountData> statementAccountData) {
		super();
		this.context = context;
		this.statementAccountData = statementAccountData;
	}

	@Override
	public int getCount() {
		return statementAccountData.size();
	}

	@Override
	public Object getItem(int position) {
		return statementAccountData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted or removed
		// ahead of a given row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflation happens only when no recycled view is supplied; otherwise the stored
			// holder saves repeated findViewById lookups.
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.statement_account_listview, null);
	
			holder.invoiceNo = (TextView) convertView.findViewById(R.id.invoice_No);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.workingDate = (TextView) convertView.findViewById(R.id.work_date);
			holder.invoiceDate = (TextView) convertView.findViewById(R.id.invoice_Date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ObjStatementAccountData statementData = statementAccountData.get(position);
		holder.invoiceNo.setText(statementData.getInvoice_No());
		holder.amount.setText(String.valueOf(statementData.getAmount()));
		// The working period is the from date and the to date joined by a hyphen, so a from of A
		// and a to of B shows "A-B".
		holder.workingDate.setText(String.valueOf(statementData.getWorkingFrom_Date() +"-"+ statementData.getWorkingTo_Date()));
		holder.invoiceDate.setText(statementData.getInvoice_Date());
		
		return convertView;

	}
}
