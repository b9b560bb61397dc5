/*
 * Lists process orders with order number, start-end time and three counts: required, confirmed and
 * total arranged staff. Each row has two tap targets. One opens ProcessJobListItemActivity with
 * the row's model as the "ProcessOrderModel" extra, so the model must be a type putExtra accepts.
 * The other posts what 5 with the model to the handler supplied by the owner, which decides what
 * follows.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.jms.ProcessJobListItemActivity;
import com.valvadex.hitcc.model.ProcessOrderModel;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class ProcessJobAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<ProcessOrderModel> objects;
	private Handler handler;
    
	public ProcessJobAdapter(Context context, List<ProcessOrderModel> objects, Handler handler){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
		this.handler = handler;
	}
	
	/**
	 * Replaces the list reference, so later addObjects calls append to this new list.
	 */
	public void setObjects(List<ProcessOrderModel> objects){  
		this.objects = objects;
		notifyDataSetChanged();
    }
	
	public void addObjects(List<ProcessOrderModel> objects){  
		this.objects.addAll(objects);  
        notifyDataSetChanged();  
    }
	
	public int getCount() {
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public ProcessOrderModel getItem(int position) {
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
			convertView = layoutInflater.inflate(R.layout.item_process_job,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	private void initializeViews(int position, final ViewHolder holder){
		final ProcessOrderModel model = getItem(position);
		
		// Both listeners are set again on every bind, so a recycled row's taps always use the
		// model of its current position.
		holder.reLoanRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   //点击进入 job list
				context.startActivity(new Intent(context, ProcessJobListItemActivity.class).
						putExtra("ProcessOrderModel", model)
		                );
			}
		});
		
		holder.linChoseStaff.setOnClickListener(new View.OnClickListener() {  //点击后发消息到handler
			@Override
			public void onClick(View v) {
				// The handler must match on what 5 and cast obj back to ProcessOrderModel.
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = model;
				handler.sendMessage(msg); 
			}
		});
		
		holder.tvJobOrderNo.setText(model.getOrder_no());
		
		// A 00:00:00 time part in the formatted date is replaced by the model's own start or end
		// time.
		String reqStarTime = StringUtil.changeDateStr2(model.getReq_start_date());
		if(reqStarTime.contains("00:00:00")){
			reqStarTime = reqStarTime.replace("00:00:00", model.getReq_start_time());
		}
		String reqEndTime = StringUtil.changeDateStr2(model.getReq_end_date());
		if(reqEndTime.contains("00:00:00")){
			reqEndTime = reqEndTime.replace("00:00:00", model.getReq_end_time());
		}
		holder.tvJobOrderTime.setText(reqStarTime+" - "+reqEndTime);
		// Joining with "" passes a String, so setText never takes a count as a string resource id.
		holder.tvRNum.setText(model.getReq_count()+"");
		holder.tvCNum.setText(model.getConfirmed_count()+"");
		holder.tvPNum.setText(model.getTotal_arranged_staffs()+"");
	}
	

	protected class ViewHolder{
		private TextView tvJobOrderNo;
		private TextView tvJobOrderTime;
		private TextView tvRNum;
		private TextView tvCNum;
		private TextView tvPNum;
		private RelativeLayout reLoanRequest; 
		private LinearLayout linChoseStaff;
		
		public ViewHolder(View view){
			tvJobOrderNo = (TextView)view.findViewById(R.id.tv_job_order_no);
			tvJobOrderTime = (TextView)view.findViewById(R.id.tv_job_order_time);
			tvRNum = (TextView)view.findViewById(R.id.tv_r_num);
			tvCNum = (TextView)view.findViewById(R.id.tv_c_num);
			tvPNum = (TextView)view.findViewById(R.id.tv_p_num);
			reLoanRequest = (RelativeLayout)view.findViewById(R.id.re_loan_request);
			linChoseStaff = (LinearLayout)view.findViewById(R.id.lin_chose_staff);
		}
	}
}
