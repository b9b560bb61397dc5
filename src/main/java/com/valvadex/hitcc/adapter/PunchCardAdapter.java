/*
 * Shows punch records, one item_comp_record row per Punch, with clock-in and clock-out labels and
 * times, or a no-data panel instead. setObjects replaces the list and refreshes the view. getView
 * creates a ViewHolder once per row view, and initializeViews fills it for the item.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.model.Punch;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

public class PunchCardAdapter extends BaseAdapter {
	
	private List<Punch> objects = new ArrayList<>();
	private Context context;
	private LayoutInflater layoutInflater;

	public PunchCardAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, and null is allowed because getCount then reports zero rows.
	 */
	public void setObjects(List<Punch> objects) {
		this.objects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Punch getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built from the new view and stored as its tag, so recycled views skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_comp_record, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews(getItem(position), (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void initializeViews(Punch punch, ViewHolder holder) {

		// A punch-in value of "no" marks a record with nothing to show, so the no-data panel
		// replaces the clock-in section. Both visibilities are set every time because rows are
		// recycled.
		if (punch.getPunch_in().equals("no")) {
			holder.lv_nodata.setVisibility(View.VISIBLE);
			holder.linIn.setVisibility(View.GONE);
		}else {
			holder.lv_nodata.setVisibility(View.GONE);
			holder.linIn.setVisibility(View.VISIBLE);
			holder.tvPunchInTag.setText(punch.getPunch_in());
			holder.tvPunchIn.setText(punch.getPunch_in_time());
			holder.tvPunchOutTag.setText(punch.getPunch_out());
			holder.tvPunchOut.setText(punch.getPunch_out_time());
		}
	}

	protected class ViewHolder {
		private TextView tvPunchInTag;		//上班打卡标签
		private TextView tvPunchIn;		//上班打卡时间
		private LinearLayout linIn;		//上班打卡列表
		private TextView tvPunchOutTag;	//下班打卡标签
		private TextView tvPunchOut;	//下班打卡时间
		private LinearLayout linOut;//下班打卡列表
		private LinearLayout lv_nodata;
		/**
		 * Looks up the row's views once per inflated row.
		 */
		public ViewHolder(View view) {
			this.tvPunchInTag = (TextView) view
					.findViewById(R.id.tv_punch_in_tag);
			this.tvPunchIn = (TextView) view
					.findViewById(R.id.tv_punch_in);
			this.tvPunchOutTag = (TextView) view
					.findViewById(R.id.tv_punch_out_tag);
			this.tvPunchOut = (TextView) view
					.findViewById(R.id.tv_punch_out);
			this.lv_nodata = (LinearLayout) view.findViewById(R.id.lv_nodata);
			this.linIn = (LinearLayout) view.findViewById(R.id.lin_in);
		}
	}
}
