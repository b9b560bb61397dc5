/*
 * Keeps its own list of order detail rows, starting empty, and shows each as required count plus a
 * "start - end" date-time line. New rows go to the top. updateObjects swaps the row having the
 * same order details id for the given object and moves it to the top, and deleteObjects removes a
 * row by equals.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.OrderDetailModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceJobAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<OrderDetailModel> objects;
    
	public PlaceJobAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		objects = new ArrayList<OrderDetailModel>();
	}
	
	public void addObjects(OrderDetailModel mOrderDetailModel){  
		// Index 0 puts the most recently added row first.
		objects.add(0,mOrderDetailModel);  
		notifyDataSetChanged();
    }  
	
	public void updateObjects(OrderDetailModel mOrderDetailModel){  
		for(OrderDetailModel model : objects){
			if(model.getOrder_details_id().equals(mOrderDetailModel.getOrder_details_id())){
				// Breaking right after remove stops the for-each from going on over a changed
				// list, which would throw ConcurrentModificationException. If no id matches,
				// nothing is added.
				objects.remove(model);
				addObjects(mOrderDetailModel);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public void deleteObjects(OrderDetailModel mOrderDetailModel){  
		// Removal uses OrderDetailModel.equals and removes only the first equal element.
		if(objects.contains(mOrderDetailModel)){
			objects.remove(mOrderDetailModel);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public OrderDetailModel getItem(int position) {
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
			convertView = layoutInflater.inflate(R.layout.item_place_job_order,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	private void initializeViews(int position, final ViewHolder holder){
		final OrderDetailModel model = getItem(position);
		holder.tvJobNum.setText(model.getReq_count()+"");
		// Date and time are always joined with a space, with none of the 00:00:00 replacement the
		// other adapters use.
		String starDate = StringUtil.changeDateStr2(model.getReq_start_date())+" "+model.getReq_start_time();
		String endDate = StringUtil.changeDateStr2(model.getReq_end_date())+" "+model.getReq_end_time();
		
		String jobData = starDate+" - "+endDate;
		holder.tvJobData.setText(jobData); 
	}
	
	protected class ViewHolder{
		private TextView tvJobCustomerName, tvJobNum, tvJobData;
		public ViewHolder(View view){
			tvJobCustomerName = (TextView)view.findViewById(R.id.tv_job_customer_name);
			tvJobNum = (TextView)view.findViewById(R.id.tv_job_num);
			tvJobData = (TextView)view.findViewById(R.id.tv_job_data);
		}
	}
}
