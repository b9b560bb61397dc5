/*
 * Shows each order's customer name, venue and required date range in the place-job-order row
 * layout. The venue name goes into the tv_job_num view, and both dates are formatted by
 * StringUtil.changeDateStr2 and joined with " - ".
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.model.OrderModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

/** The job orders to confirm: customer, venue and the order's date range, in the place-order row layout. */
public class ConfirmJobAdapter extends BaseArrayAdapter<OrderModel> {

	public ConfirmJobAdapter(Context context, List<OrderModel> objects) {
		super(context, objects);
	}

	public void addObjects(List<OrderModel> datas) {
		// Appends to the list given at construction, so the caller's list grows too and must be
		// modifiable.
		mObjects.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every text is set on each bind, so no stale values remain.
		if (convertView == null) convertView = mInflater.inflate(R.layout.item_place_job_order, parent, false);
		OrderModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_job_customer_name)).setText(model.getCustomer_name());
		((TextView) convertView.findViewById(R.id.tv_job_num)).setText(model.getVenue_name());
		((TextView) convertView.findViewById(R.id.tv_job_data)).setText(StringUtil.changeDateStr2(model.getReq_start_date())
				+ " - " + StringUtil.changeDateStr2(model.getReq_end_date()));
		return convertView;
	}
}
