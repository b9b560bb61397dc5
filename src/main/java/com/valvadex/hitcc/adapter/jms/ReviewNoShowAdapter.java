/*
 * Shows attendance records with staff name, order number, list number and a working start-end
 * range. The list comes from the caller, and addObjects appends to it in place before refreshing,
 * so the caller's list and the adapter's stay the same object.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class ReviewNoShowAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<AttendanceModel> objects;
    
	public ReviewNoShowAdapter(Context context,List<AttendanceModel> objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	
	public void addObjects(List<AttendanceModel> datas){
		this.objects.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public AttendanceModel getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_review_list,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	private void initializeViews(int position, final ViewHolder holder){
		final AttendanceModel mAttendanceModel = getItem(position);
		holder.tvStaffName.setText(mAttendanceModel.getStaff_name());
		holder.tvJobOrderNo.setText(mAttendanceModel.getOrder_no());
		holder.tvAttendanceNo.setText(mAttendanceModel.getList_number());
		String starTime = StringUtil.changeDateStr2(mAttendanceModel.getWorking_start_date());
		// Unlike the job adapters, a 00:00:00 time part is removed rather than replaced, leaving
		// only the rest of the formatted date.
		if(starTime.contains("00:00:00")){
			starTime = starTime.replace("00:00:00", "");
		}
		String endTime = StringUtil.changeDateStr2(mAttendanceModel.getWorking_end_date());
		if(endTime.contains("00:00:00")){
			endTime = endTime.replace("00:00:00", "");
		}
		// Both ends go through the same removal, and the result is joined with " - ".
		holder.tvReviewTime.setText(starTime+" - "+endTime);
	}
	
	protected class ViewHolder{

		private TextView tvAttendanceNo;
		private TextView tvJobOrderNo;
		private TextView tvStaffName;
		private TextView tvReviewTime;
		
		public ViewHolder(View view){
			tvAttendanceNo = (TextView)view.findViewById(R.id.tv_attendance_no);
			tvJobOrderNo = (TextView)view.findViewById(R.id.tv_job_order_no);
			tvStaffName = (TextView)view.findViewById(R.id.tv_staff_name);
			tvReviewTime = (TextView)view.findViewById(R.id.tv_review_time);
		}
	}
}
