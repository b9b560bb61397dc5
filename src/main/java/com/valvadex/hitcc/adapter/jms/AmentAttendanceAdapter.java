/*
 * Shows each attendance model's list number, order number, staff name and working period. A tap on
 * a row starts SelectStaffActivity for a result, carrying that row's model. The answer returns to
 * the hosting activity under the request code from AmendDetailAttendanceActivity.
 */
package com.valvadex.hitcc.adapter.jms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.jms.AmendDetailAttendanceActivity;
import com.valvadex.hitcc.jms.SelectStaffActivity;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * The staff of one attendance list. A tap on a row opens SelectStaffActivity to replace that staff;
 * the list screen reloads when it answers RESULT_OK.
 */
public class AmentAttendanceAdapter extends BaseArrayAdapter<AttendanceModel> {

	public AmentAttendanceAdapter(Context context, List<AttendanceModel> objects) {
		super(context, objects);
	}

	public void addObjects(List<AttendanceModel> datas) {
		// Appends to the list given at construction, so that list grows for the caller too and
		// must be modifiable.
		mObjects.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = mInflater.inflate(R.layout.item_review_list, parent, false);
		final AttendanceModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_attendance_no)).setText(model.getList_number());
		((TextView) convertView.findViewById(R.id.tv_job_order_no)).setText(model.getOrder_no());
		((TextView) convertView.findViewById(R.id.tv_staff_name)).setText(model.getStaff_name());
		((TextView) convertView.findViewById(R.id.tv_review_time)).setText(
				at(model.getWorking_start_date(), model.getWorking_start_time()) + " - "
						+ at(model.getWorking_end_date(), model.getWorking_end_time()));
		// The cast requires the adapter's context to be an Activity. The listener is set again on
		// every bind, so a tap always carries the model the row shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).startActivityForResult(new Intent(mContext, SelectStaffActivity.class)
						.putExtra("AttendanceModel", model), AmendDetailAttendanceActivity.UpdateReplaceStaffResultCODE);
			}
		});
		return convertView;
	}

	/** a server date as shown, its midnight time part replaced by the separate time */
	private static String at(String date, String time) {
		// The date string is formatted first, and only then is its midnight part replaced.
		String s = StringUtil.changeDateStr2(date);
		// If the formatted start date contains 00:00:00 and the time is 08:30, the row shows 08:30
		// in that place. A null time, or a date with no midnight part, leaves the formatted date
		// as it is.
		return s.contains("00:00:00") && time != null ? s.replace("00:00:00", time) : s;
	}
}
