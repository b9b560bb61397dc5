/*
 * Adapts a list of AttendanceModel records to attendance rows, with one ViewHolder per inflated
 * row kept in its tag. Each bind copies the model's text fields into the row. It also builds the
 * start and end date strings, putting the separate start or end time in place of a midnight
 * "00:00:00" in the formatted date. When GlobalVariables.TCC_MODE is 3, the venue field is hidden.
 * setObjects adds to the held list rather than replacing it, so repeated calls accumulate rows.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

public class SelectStaffHorizontalAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private List<AttendanceModel> objects;

    public SelectStaffHorizontalAdapter(Context context, List<AttendanceModel> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    /**
     * Adds the given records to the end of the list passed to the constructor, which must be
     * non-null and modifiable; the argument list itself is not kept.
     */
    public void setObjects(List<AttendanceModel> objects) {
        this.objects.addAll(objects);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public AttendanceModel getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_staff_list, null);
            view.setTag(new ViewHolder(view));
        }
        initializeViews(i, (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(int i, ViewHolder holder) {

        // Mode 3 hides the venue view on each bind; its text is still set below.
        if(GlobalVariables.TCC_MODE == 3){
            holder.tvVenue.setVisibility(View.GONE);
        }

        AttendanceModel model = this.getItem(i);

        holder.tvStaffName.setText(model.getStaff_name());
        holder.tvEmployeeNo.setText(model.getEmployee_no());
        holder.tvNricFin.setText(model.getUen_no());
        holder.tvAttendanceListNo.setText(model.getList_number());
        holder.tvJobOrderNo.setText(model.getOrder_no());
        holder.tvCustomerName.setText(model.getCustomer_name());
        holder.tvVenue.setText(model.getVenue_name());
        holder.tvStage.setText(model.getStage());
        holder.tvNetHours.setText(model.getNet_hours());

        // changeDateStr2 must return non-null text. If it holds "00:00:00", every occurrence is
        // swapped for the stored start time, e.g. with a start time of "08:30" the midnight part
        // becomes "08:30"; in that case the start time must be non-null, or replace throws.
        String start_date = StringUtil.changeDateStr2(model.getWorking_start_date());
        if(start_date.contains("00:00:00")){
            start_date = start_date.replace("00:00:00",model.getWorking_start_time());
        }
        holder.tvStartDate.setText(start_date);

        // The same substitution for the end date, using the end time.
        String end_date = StringUtil.changeDateStr2(model.getWorking_end_date());
        if(end_date.contains("00:00:00")){
            end_date = end_date.replace("00:00:00",model.getWorking_end_time());
        }
        holder.tcEndDate.setText(end_date);
    }

    protected class ViewHolder {
        private TextView tvStaffName, tvNricFin, tvEmployeeNo,
                tvAttendanceListNo, tvJobOrderNo, tvCustomerName, tvVenue,
                tvStartDate, tcEndDate, tvNetHours, tvStage;

        public ViewHolder(View itemView) {
            tvStaffName = (TextView) itemView.findViewById(R.id.tv_staff_name);
            tvNricFin = (TextView) itemView.findViewById(R.id.tv_nric_fin);
            tvAttendanceListNo = (TextView) itemView.findViewById(R.id.tv_attendance_list_no);
            tvJobOrderNo = (TextView) itemView.findViewById(R.id.tv_job_order_no_);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tv_customer_name);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_venue);
            tvStartDate = (TextView) itemView.findViewById(R.id.tv_start_date);
            tcEndDate = (TextView) itemView.findViewById(R.id.tc_end_date);
            tvNetHours = (TextView) itemView.findViewById(R.id.tv_net_hours);
            tvStage = (TextView) itemView.findViewById(R.id.tv_stage);
            tvEmployeeNo = (TextView) itemView.findViewById(R.id.tv_employee_no);
        }
    }

}
