/*
 * Displays one process job order read-only. onCreate requires a ProcessOrderModel extra and closes
 * the screen when it is missing; otherwise initView binds the text views and setView fills them
 * from the model.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.model.ProcessOrderModel;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

public class ProcessJobListItemActivity extends BaseActivity {

    private ProcessOrderModel mOrderModel;
    private TextView tvIsProcessed, tvJobOrderNo, tvStartdate, tvEndTime, tvSelectedConfirmedCount,
            tvSelectedRequestCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_job_item_detail);
        setTitle(R.string.process_job_order);
        if (!getIntent().hasExtra("ProcessOrderModel")) {
            MyToast.showToast("No ProcessOrderModel");
            finish();
            // Returning after finish keeps initView from running with a null model.
            return;
        }
        mOrderModel = (ProcessOrderModel) getIntent().getSerializableExtra("ProcessOrderModel");
        initView();
    }


    private void initView() {
        tvIsProcessed = (TextView) findViewById(R.id.tv_is_processed);
        tvJobOrderNo = (TextView) findViewById(R.id.tv_job_order_no);
        tvStartdate = (TextView) findViewById(R.id.tv_startdate);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvSelectedConfirmedCount = (TextView) findViewById(R.id.tv_selected_confirmed_count);
        tvSelectedRequestCount = (TextView) findViewById(R.id.tv_selected_request_count);
        setView();

    }

    private void setView() {
        // Only the status "P" shows Yes; any other value, null included, shows No.
        tvIsProcessed.setText("P".equals(mOrderModel.getProcess_status()) ? "Yes" : "No");
        tvJobOrderNo.setText(mOrderModel.getOrder_no());
        String startdate = mOrderModel.getReq_start_date();
        // A midnight placeholder is replaced by the separate time field. For example, a value
        // ending in 00:00:00 with req_start_time 08:30 shows 08:30 in its place.
        if (startdate.contains("00:00:00")) {
            startdate = startdate.replace("00:00:00", mOrderModel.getReq_start_time());
        }

        String enddate = mOrderModel.getReq_end_date();
        if (enddate.contains("00:00:00")) {
            enddate = enddate.replace("00:00:00", mOrderModel.getReq_end_time());
        }
        tvStartdate.setText(startdate);
        tvEndTime.setText(enddate);
        // Shown as arranged over confirmed, for example 3/5; the next line shows arranged over
        // requested.
        tvSelectedConfirmedCount.setText(mOrderModel.getTotal_arranged_staffs() + "/" + mOrderModel.getConfirmed_count());
        tvSelectedRequestCount.setText(mOrderModel.getTotal_arranged_staffs() + "/" + mOrderModel.getReq_count());

    }
}
