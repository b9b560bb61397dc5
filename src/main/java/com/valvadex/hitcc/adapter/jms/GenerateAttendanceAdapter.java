/*
 * Shows each pending attendance model's staff name, UEN number and working start in the
 * search-staff row layout. The check box writes its state into the model's isCheck field, so the
 * list from getObjects carries the selection back to the caller. The detail icon opens
 * GenerateAttDetailActivity with the model.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.jms.GenerateAttDetailActivity;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * The pending attendance rows: the check box marks a row for the attendance list (isCheck "1"/"0"),
 * the arrow opens its detail.
 */
public class GenerateAttendanceAdapter extends BaseArrayAdapter<AttendanceModel> {

	public GenerateAttendanceAdapter(Context context, List<AttendanceModel> objects) {
		super(context, objects);
	}

	public void addObjects(List<AttendanceModel> datas) {
		mObjects.addAll(datas);
		notifyDataSetChanged();
	}

	public List<AttendanceModel> getObjects() {
		// Returns the live list, not a copy, so the caller reads the current isCheck value of
		// every row.
		return mObjects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = mInflater.inflate(R.layout.item_search_staff_list, parent, false);
		final AttendanceModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_staff_name)).setText(model.getStaff_name());
		((TextView) convertView.findViewById(R.id.tv_job_nric_fin)).setText(model.getUen_no());
		((TextView) convertView.findViewById(R.id.tv_mobile_no)).setText(
				at(model.getWorking_start_date(), model.getWorking_start_time()));
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_chose);
		// The old listener is removed before setChecked. Otherwise a recycled box would write this
		// row's state into the model of the row it showed before.
		cb.setOnCheckedChangeListener(null);
		// Only "1" counts as checked, so null or any other value shows as unchecked.
		cb.setChecked("1".equals(model.getIsCheck()));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setIsCheck(isChecked ? "1" : "0");
			}
		});
		convertView.findViewById(R.id.iv_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model travels as an intent extra, so the detail screen receives a copy
				// rather than this row's object.
				mContext.startActivity(new Intent(mContext, GenerateAttDetailActivity.class).putExtra("AttendanceModel", model));
			}
		});
		return convertView;
	}

	/** a server date as shown, its midnight time part replaced by the separate time */
	private static String at(String date, String time) {
		String s = StringUtil.changeDateStr2(date);
		// For example, a formatted date containing 00:00:00 with time 09:00 shows 09:00 in that
		// place. A null time keeps the formatted date unchanged.
		return s.contains("00:00:00") && time != null ? s.replace("00:00:00", time) : s;
	}
}
