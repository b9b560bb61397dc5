/*
 * Binds order detail rows that show start and end date-time, required count and two editable
 * fields, confirmed staff and confirm percentage. Each edit is written into the row's model and
 * copied by saveModel onto the list entry with the same order details id. GlobalVariables.TCC_MODE
 * == 3 shows the venue name, hides the percentage row and drops the upper limit on confirmed
 * staff. The isOpen flag from setobjects decides whether the staff field takes input. Each holder
 * keeps its current watchers so they can be removed before a recycled row is bound to another
 * position.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.model.OrderDetailModel;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class JobOrderDetailAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<OrderDetailModel> objects;
	private Boolean isOpen;
    
	public JobOrderDetailAdapter(Context context,List<OrderDetailModel> objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	
	/**
	 * Appends in place to whichever list is current, either the constructor's or the last one
	 * given to setobjects, so the caller's list grows too.
	 */
	public void addItem(List<OrderDetailModel> datas){  
        this.objects.addAll(datas);  
        notifyDataSetInvalidated();  
    }  
	
	/**
	 * isOpen is assigned only here, and initializeViews unboxes it for every row, so this must be
	 * called before the list is drawn.
	 */
	public void setobjects(List<OrderDetailModel> datas, Boolean isOpen) {
        this.isOpen = isOpen;
        this.objects = datas;
        notifyDataSetInvalidated(); // Notify the UI the data changed
    }
	
	public List<OrderDetailModel> getObjects(){
		return objects;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// A holder is built only for a newly inflated view and stored as its tag, so a recycled
		// view reuses its lookups.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_job_detail_list,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	private void initializeViews(int position, final ViewHolder holder){
		final OrderDetailModel model = getItem(position);
		// A recycled view's watchers still refer to the model of the previous position; removing
		// them first stops the setText calls below from writing into that old row.
		holder.etConfirmedStaff.removeTextChangedListener(holder.staffWatcher);
		holder.etConfirmPercentage.removeTextChangedListener(holder.percentageWatcher);
		
		// When the formatted date carries a 00:00:00 time part, that part is replaced by the
		// model's separate start time string.
		String startTime = StringUtil.changeDateStr2(model.getReq_start_date());
		if(startTime.contains("00:00:00")){
			startTime = startTime.replace("00:00:00", model.getReq_start_time());
		}
		// mode 3: venue name shown, no confirm percentage, no upper limit on confirmed staff
		if(GlobalVariables.TCC_MODE==3){
			holder.venueName.setVisibility(View.VISIBLE);
			holder.venueName.setText(model.getVenue_name());
		}else{
			holder.venueName.setVisibility(View.GONE);
		}
		String endTime = StringUtil.changeDateStr2(model.getReq_end_date());
		if(endTime.contains("00:00:00")){
			endTime = endTime.replace("00:00:00", model.getReq_end_time());
		}
		holder.tvStartDate.setText(startTime);
		holder.tvEndDate.setText(endTime);
		// Joining with "" passes a String, so setText never takes the number as a string resource
		// id.
		holder.tvOrderNo.setText(model.getReq_count()+"");
		// The new watcher is kept in the holder so the next bind of this view can remove it.
		if(isOpen){
			holder.etConfirmedStaff.addTextChangedListener(holder.staffWatcher = new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					String findStr = s.toString().trim();
					try{
						// Empty text is ignored, so clearing the field leaves the model alone;
						// non-numeric text throws in parseInt and is caught below.
						if(findStr.length()>=1){
							int typeFindStr = Integer.parseInt(findStr);
							// This check also ends the loop started when setText restores the
							// stored count below, since that fires this watcher again with an
							// equal value.
							if(model.getConfirmed_count()==typeFindStr){
								return;
							}
							
							if (GlobalVariables.TCC_MODE != 3) {
								// With req_count 5, typing 3 is saved, while 7 or -1 puts back the
								// previous count and shows a toast naming 5.
								if(typeFindStr>=0&&typeFindStr<=model.getReq_count()){
									model.setConfirmed_count(typeFindStr);
									saveModel(model);
								}else{
									holder.etConfirmedStaff.setText(""+model.getConfirmed_count());
									MyToast.showToast(context.getResources().getString(R.string.confirmed_no_of_staff_provided,model.getReq_count()));
								}
							}else{
								model.setConfirmed_count(typeFindStr);
								saveModel(model);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
		        }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		        }
			});
		}else{
			// When closed, the field cannot take focus, so it cannot be edited and no staff
			// watcher is attached.
			holder.etConfirmedStaff.setFocusable(false);
			holder.etConfirmedStaff.setFocusableInTouchMode(false);
		}
		
		
		
		if(GlobalVariables.TCC_MODE != 3){
			holder.etConfirmPercentage.addTextChangedListener(holder.percentageWatcher = new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					String typeFindStr = s.toString().trim();
					if(typeFindStr.length()>0){
						// The check compares strings, so "50" against a stored "50.00" still
						// counts as a change.
						if(typeFindStr.equals(model.getConfirm_percentage())){
							return;
						}
						double typeFindValue;
						try{
							// Text that does not parse as a double is ignored and the stored
							// percentage stays.
							typeFindValue = Double.parseDouble(typeFindStr);
						}catch (NumberFormatException e){
							return;
						}
						// Only values above 100 are rejected; any other parsable value, such as
						// "85.5", is stored exactly as typed.
						if(typeFindValue>100){
							holder.etConfirmPercentage.setText(model.getConfirm_percentage());
							MyToast.showToast(context.getResources().getString(R.string.confirm_percentage_should_be_less));
							return;
						}
						model.setConfirm_percentage(typeFindStr);
						saveModel(model);
					}
		        }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		        }
			});
			
			// The watcher is already attached, so showing the stored value returns at the equality
			// check, while showing the default "100.00" fires it and saves "100.00" into the
			// model.
			if(model.getConfirm_percentage() != null && !"".equals(model.getConfirm_percentage()) && !"0.00".equals(model.getConfirm_percentage())){
				holder.etConfirmPercentage.setText(model.getConfirm_percentage());
			}else{
				holder.etConfirmPercentage.setText("100.00");
			}
		}else{
			// In mode 3 no percentage watcher is attached and the whole row is hidden.
			holder.re_confirm_percentage.setVisibility(View.GONE);
		}
		// Set after the staff watcher is attached; when open, the watcher sees the same count and
		// returns without saving.
		holder.etConfirmedStaff.setText(model.getConfirmed_count()+"");
		
	}
	
	/**
	 * Copies both edited fields onto the first list entry whose order details id equals the
	 * model's. When the model came from getItem it is that entry itself; with no match nothing
	 * changes.
	 */
	private void saveModel(OrderDetailModel model) {
		for(OrderDetailModel tempModel : objects){
			if(tempModel.getOrder_details_id().equals(model.getOrder_details_id())){
				tempModel.setConfirm_percentage(model.getConfirm_percentage());
				tempModel.setConfirmed_count(model.getConfirmed_count());
				break;
			}
		}
	}
	
	protected class ViewHolder{
		private TextView tvStartDate;
		private TextView tvStartTime;
		private TextView tvEndDate;
		private TextView tvEndTime;
		private EditText etConfirmedStaff;
		private EditText etConfirmPercentage;
		private TextView tvOrderNo;
		private TextView venueName;
		private RelativeLayout re_confirm_percentage;
		/**
		 * The watchers currently attached to the two fields, kept only so they can be detached on
		 * rebind.
		 */
		private TextWatcher staffWatcher;
		private TextWatcher percentageWatcher;
		
		public ViewHolder(View view){
			tvStartDate = (TextView)view.findViewById(R.id.tv_start_date);
			tvStartTime = (TextView)view.findViewById(R.id.tv_start_time);
			tvEndDate = (TextView)view.findViewById(R.id.tv_end_date);
			tvEndTime = (TextView)view.findViewById(R.id.tv_end_time);
			tvOrderNo = (TextView)view.findViewById(R.id.tv_order_no);
			venueName = (TextView)view.findViewById(R.id.tv_venue_name);
			etConfirmedStaff = (EditText)view.findViewById(R.id.et_confirmed_staff);
			etConfirmPercentage = (EditText)view.findViewById(R.id.et_confirm_percentage);
			re_confirm_percentage = (RelativeLayout)view.findViewById(R.id.re_confirm_percentage);
		}
	}
}
