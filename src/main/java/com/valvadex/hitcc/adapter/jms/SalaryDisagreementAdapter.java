/*
 * Shows MiscModel rows with display name, UEN number and the creation date formatted by
 * StringUtil.changeDateStr2. setObjects adds the given items to the end of the current list and
 * refreshes; it does not replace the list.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.MiscModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class SalaryDisagreementAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<MiscModel> objects;
    
	public SalaryDisagreementAdapter(Context context,List<MiscModel> objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	
	public void setObjects(List<MiscModel> objects){
		// The list passed to the constructor is grown in place, so the caller sees the added items
		// too.
		this.objects.addAll(objects);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public MiscModel getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is built only for a newly inflated view and stored as its tag, so recycled
		// views reuse the lookups.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_salary_job,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	private void initializeViews(int position, final ViewHolder holder){
		final MiscModel mAttendanceModel = getItem(position);
		holder.tvStaffInfo.setText(mAttendanceModel.getDisplay_name());
		holder.tvNricFin.setText(mAttendanceModel.getUen_no());
		holder.tvDateCreated.setText(StringUtil.changeDateStr2(mAttendanceModel.getDate_created()));
	}
	
	protected class ViewHolder{

		private TextView tvStaffInfo;
		private TextView tvNricFin;
		private TextView tvDateCreated;
		
		public ViewHolder(View view){
			tvStaffInfo = (TextView)view.findViewById(R.id.tv_staff_info);
			tvNricFin = (TextView)view.findViewById(R.id.tv_nric_fin);
			tvDateCreated = (TextView)view.findViewById(R.id.tv_date_created);
		}
	}
}
