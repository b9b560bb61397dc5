/*
 * Binds a list of booked jobs to rows of the com_job_bookjob_item layout, reusing recycled row
 * views through a ViewHolder kept in each view's tag. Each row shows the request time, customer
 * and venue, picks a status badge from the job's status code, and expands the customer section
 * only for the position stored in selectPosition, which the caller sets before refreshing. A job
 * whose customer name is NO_DATA is drawn as a single message row that shows its status text
 * instead of job details.
 */
package com.valvadex.hitcc.job.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.job.model.ObjBookedJob;
import com.hitcc.tcchr.R;

import java.util.List;

public class BookJobAdapter extends BaseAdapter {
	private ViewHolder viewHolder;

	private LayoutInflater inflator;
	private List<ObjBookedJob> list;
	/**
	 * -1 means no row is selected, so every customer section stays collapsed.
	 */
	private int selectPosition = -1;

	public BookJobAdapter(Context rec, List<ObjBookedJob> ll) {
		this.list = ll;
		this.inflator = LayoutInflater.from(rec);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same job gets a different id if the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflation and view lookups happen only once per new row; a recycled row gets the
			// same holder back from its tag.
			convertView = inflator.inflate(R.layout.com_job_bookjob_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
			viewHolder.toClick = (TextView) convertView.findViewById(R.id.toClick);
			viewHolder.company_name = (TextView) convertView.findViewById(R.id.company_name);
			viewHolder.company_department = (TextView) convertView.findViewById(R.id.company_department);

			viewHolder.customer = (RelativeLayout) convertView.findViewById(R.id.customer);
			viewHolder.department = (RelativeLayout) convertView.findViewById(R.id.department);
			
			viewHolder.noData = (LinearLayout) convertView.findViewById(R.id.lv_nodata);
			viewHolder.tv_nodata = (TextView) convertView.findViewById(R.id.tv_nodata);
			viewHolder.tv_Content = (RelativeLayout) convertView.findViewById(R.id.rv_textContent);
			viewHolder.textView = (View) convertView.findViewById(R.id.view1);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textContent.setText(list.get(position).getReq_date_time());
		viewHolder.company_name.setText(list.get(position).getCustomer_name());
		viewHolder.company_department.setText(list.get(position).getVenue_name());
		
		// Reset first because a recycled view may come from a placeholder row that left the
		// message area visible.
		viewHolder.noData.setVisibility(View.GONE);
		
		// Placeholder row: every job part is hidden and the status field supplies the message
		// text, so a job with customer NO_DATA and status "No bookings" shows only "No bookings".
		if(list.get(position).getCustomer_name().equalsIgnoreCase("NO_DATA")){
			viewHolder.customer.setVisibility(View.GONE);
			viewHolder.department.setVisibility(View.GONE);
			viewHolder.textContent.setVisibility(View.GONE);
			viewHolder.noData.setVisibility(View.VISIBLE);
			viewHolder.tv_Content.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.tv_nodata.setText(list.get(position).getStatus());
		}else{
			// These three are made visible again because a recycled view may have been hidden by
			// the placeholder branch.
			viewHolder.textContent.setVisibility(View.VISIBLE);
			viewHolder.tv_Content.setVisibility(View.VISIBLE);
			viewHolder.textView.setVisibility(View.VISIBLE);
			// Status codes are matched case-insensitively, so "ap" and "AP" both select the
			// approved badge.
			if(list.get(position).getStatus().equalsIgnoreCase("INP")){
				viewHolder.toClick.setBackgroundResource(R.drawable.bookjob_pending);
			}else if(list.get(position).getStatus().equalsIgnoreCase("AP")){
				viewHolder.toClick.setBackgroundResource(R.drawable.bookjob_approved);
			}else if(list.get(position).getStatus().equalsIgnoreCase("RJ")){
				viewHolder.toClick.setBackgroundResource(R.drawable.bookjob_rejected);
			}else if(list.get(position).getStatus().equalsIgnoreCase("CL")){
				viewHolder.toClick.setBackgroundResource(R.drawable.bookjob_cancel);
			}

			// 如果改变选中状态则显示
			if (position == selectPosition) {

				// Only the row whose position equals selectPosition shows the customer section;
				// with selectPosition 2, rows 0, 1 and 3 hide it.
				viewHolder.customer.setVisibility(View.VISIBLE);
			} else {

				viewHolder.customer.setVisibility(View.GONE);
			}
			// The venue section is hidden when the venue name is null or empty, so a row never
			// shows a blank venue line.
			if (list.get(position).getVenue_name() == null || list.get(position).getVenue_name().equals("")) {
				viewHolder.department.setVisibility(View.GONE);
			} else {
				viewHolder.department.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView textContent, company_name, company_department, toClick,tv_nodata;
		private LinearLayout noData;
		private RelativeLayout customer, department, tv_Content;
		private View textView;
	}
}
