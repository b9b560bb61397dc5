/*
 * Feeds a list of job order detail rows to an Android list view, one row per item, each showing
 * the requested quantity and the start-to-end date and time span. The adapter keeps the caller's
 * list by reference, so changes made to that list appear once notifyDataSetChanged is called.
 */
package com.valvadex.hitcc.joborder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjJobOrderDetailData;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于申请单主表明细项的Adapter的封装
 */
public class JobOrderAdapter extends BaseAdapter {

	private List<ObjJobOrderDetailData> jobOrderList = new ArrayList<ObjJobOrderDetailData>();
	private LayoutInflater inflator;

	public JobOrderAdapter(Context context,
			List<ObjJobOrderDetailData> jobOrderList) {
		// The list must not be null, because getCount calls size() on it.
		this.jobOrderList = jobOrderList;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jobOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return jobOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A recycled row already carries its ViewHolder in its tag, so the two TextView lookups
		// run only when a new row is inflated.
		if (view == null) {
			view = inflator.inflate(R.layout.job_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.job_order_text = (TextView) view
					.findViewById(R.id.job_order_text);
			viewHolder.job_order_time = (TextView) view
					.findViewById(R.id.job_order_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		int job_order_text = Integer.valueOf(jobOrderList.get(position)
				.getRequest_Qty());
		// Built as start date, a space, start time, " - ", then end date, a space and end time,
		// using the text exactly as the detail object holds it.
		viewHolder.job_order_time.setText(jobOrderList.get(position)
				.getOrderDetail_StartDate()
				+ " "
				+ jobOrderList.get(position).getOrderDetail_StartTime()
				+ " - "
				+ jobOrderList.get(position).getOrderDetail_EndDate()
				+ " "
				+ jobOrderList.get(position).getOrderDetail_EndTime());
		viewHolder.job_order_text.setText(String.valueOf(job_order_text));

		return view;
	}

	private class ViewHolder {

		TextView job_order_time;
		TextView job_order_text;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
