/*
 * Shows venues with a checkbox each, storing the state as "1" or "0" in the venue's isCheck field.
 * Toggling a box updates that flag, sends empty message 1 (checked) or 2 (unchecked) to the first
 * handler, and sends the same what with the venue name as obj to the second. setCheckAll
 * overwrites every flag without sending messages, and the redraw then shows the new states.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.valvadex.hitcc.model.VenueModel;
import com.hitcc.tcchr.R;

import java.util.List;

public class ReviewSpinnerPopAdapter extends BaseAdapter {
	
	private boolean isCheckAll = false;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<VenueModel> objects;
	private Handler handler,handler2;
    
	public ReviewSpinnerPopAdapter(Context context,List<VenueModel> objects,Handler handler,Handler handler2){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
		this.handler = handler;
		this.handler2 = handler2;
	}
	
	/**
	 * Overwrites every venue's flag, then redraws. The redraw only updates checkbox states and
	 * sends no messages.
	 */
	public void setCheckAll(boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
		for(VenueModel newModel : objects){
			newModel.setIsCheck(this.isCheckAll?"1":"0");
			
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * There is no null check here, so the list passed to the constructor must not be null.
	 */
	public int getCount() {
		return objects.size();
	}

	@Override
	public VenueModel getItem(int position) {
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
			convertView = layoutInflater.inflate(R.layout.item_review_spinner_pop,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		initializeViews(position,holder);
		return convertView;
	}
	
	private void initializeViews(int position, final ViewHolder holder) {
		final VenueModel ChoseItem = getItem(position);

		holder.tvReviewName.setText(ChoseItem.getVenue_name());
		// Tapping anywhere on the row calls performClick on the checkbox, which toggles it and
		// runs the same listener as a direct tap.
		holder.reMainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.checkboxReview.performClick();
			}
		});

		// The old listener is removed before the state is restored, so binding a recycled view
		// sends no messages.
		holder.checkboxReview.setOnCheckedChangeListener(null);
		// Any value other than "1", including null, shows unchecked.
		holder.checkboxReview.setChecked("1".equals(ChoseItem.getIsCheck()));

		holder.checkboxReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both handlers get matching codes: 1 after checking and 2 after unchecking, with
				// the second also getting the venue name.
				Message msg = Message.obtain();
				msg.obj = ChoseItem.getVenue_name();
				if (isChecked) {
					ChoseItem.setIsCheck("1");
					handler.sendEmptyMessage(1);
					msg.what = 1;
				} else {
					ChoseItem.setIsCheck("0");
					handler.sendEmptyMessage(2);
					msg.what = 2;
				}
				handler2.sendMessage(msg);
			}
		});
	}
	
	protected class ViewHolder{

		private Space spinnerSpce;
		private TextView tvReviewName;
		private CheckBox checkboxReview;
		private RelativeLayout reMainView;
		
		public ViewHolder(View view){
			spinnerSpce = (Space)view.findViewById(R.id.spinner_spce);
			tvReviewName = (TextView)view.findViewById(R.id.tv_review_name);
			checkboxReview = (CheckBox)view.findViewById(R.id.checkbox_review);
			reMainView = (RelativeLayout)view.findViewById(R.id.lin_review_spinner_main);
			
		}
	}
}
