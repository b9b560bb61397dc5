/*
 * Fills list_item_available_job_sumary rows from AvailableJobSumaryBean items and reuses recycled
 * rows through a ViewHolder kept in the view tag. A bean whose company_name is "NO_DATA" in any
 * letter case becomes a placeholder row: the count and arrow are hidden and company_code is shown
 * as the no-data message. Other beans show the company name and order count, and the arrow is
 * hidden when the count is 0. selectPosition is only stored and returned here.
 */
package com.valvadex.hitcc.job.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.home.bean.AvailableJobSumaryBean;
import com.hitcc.tcchr.R;

import java.util.List;

public class AvailableJobSumaryAdapter extends
		BaseArrayAdapter<AvailableJobSumaryBean> {
	/**
	 * -1 is the starting value before any call to setSelectPosition.
	 */
	private int selectPosition = -1;

	public AvailableJobSumaryAdapter(Context context,
			List<AvailableJobSumaryBean> objects) {
		super(context, objects);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates and caches the child views only for a new row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_available_job_sumary, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AvailableJobSumaryBean item = getItem(position);

		// The literal is on the left, so a null company_name gives false and takes the normal
		// branch instead of throwing.
		if("NO_DATA".equalsIgnoreCase(item.company_name)) {
			viewHolder.num.setVisibility(View.GONE);
			viewHolder.iv.setVisibility(View.GONE);
			viewHolder.iv.setVisibility(View.GONE);
			viewHolder.noData.setVisibility(View.VISIBLE);
			viewHolder.tv_nodata.setText(item.company_code);
		}
		else{
			// Each branch sets every visibility because a recycled row may last have shown the
			// other state. Without this, a company row could keep the no-data panel.
			viewHolder.num.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.VISIBLE);
			viewHolder.noData.setVisibility(View.GONE);
			viewHolder.name.setText(item.company_name);
			viewHolder.num.setText(String.valueOf(item.order_number));
			// Overrides the VISIBLE set above. For example, order_number 3 shows "3" with the
			// arrow, while 0 shows "0" and no arrow.
			viewHolder.iv.setVisibility((item.order_number==0)?View.GONE:View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Looks up the five child views once at inflation so that reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView num;
		ImageView iv;
		LinearLayout noData;
		TextView tv_nodata;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.item_name);
			num = (TextView) view.findViewById(R.id.item_value);
			iv = (ImageView) view.findViewById(R.id.item_arrow);
			noData = (LinearLayout) view.findViewById(R.id.lv_nodata);
			tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		}
	}
}
