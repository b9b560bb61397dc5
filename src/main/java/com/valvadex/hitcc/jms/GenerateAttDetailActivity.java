/*
 * Shows the order, customer and requested period of one attendance record passed under the
 * "AttendanceModel" extra. Unlike the review screen, it replaces a midnight "00:00:00" in each
 * formatted date with the request's own start or end time instead of dropping it. A missing extra
 * shows a toast and returns without finishing, leaving the layout's views unfilled.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

/**
 * 生成签到签离表页面
 *
 */
public class GenerateAttDetailActivity extends BaseActivity {
    private AttendanceModel mModel;
    private TextView tvOrderNo;
    private TextView tvCustomerNo;
    private TextView tvDisplayName;
    private TextView tvUenNo;
    private TextView tvReqStartDate;
    private TextView tvReqEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_item_detail);
        setTitle(R.string.generate_attendance_list);
        // finish() is not called here, so the screen stays open with its empty layout. setView is
        // skipped, so the null mModel is never touched.
        if (!getIntent().hasExtra("AttendanceModel")) {
            MyToast.showToast("error");
            return;
        }
        mModel = (AttendanceModel) getIntent().getSerializableExtra("AttendanceModel");
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvCustomerNo = findViewById(R.id.tv_customer_no);
        tvDisplayName = findViewById(R.id.tv_display_name);
        tvUenNo = findViewById(R.id.tv_uen_no);
        tvReqStartDate = findViewById(R.id.tv_req_start_date);
        tvReqEndDate = findViewById(R.id.tv_req_end_date);
        setView();
    }

    private void setView() {
        // Any exception is only logged. Fields set before the failure keep their values; later
        // ones stay empty.
        try {
            tvOrderNo.setText(mModel.getOrder_no());
            tvCustomerNo.setText(mModel.getCustomer_no());
            tvUenNo.setText(mModel.getUen_no());
            tvDisplayName.setText(mModel.getDisplay_name());
            String startDate = StringUtil.changeDateStr2(mModel.getReq_start_date());
            String start = startDate;
            // The midnight part is swapped for getReq_start_time(), so a date at midnight shows
            // the requested time instead. A null time makes String.replace throw, which the catch
            // below absorbs.
            if (startDate.contains("00:00:00")) {
                start = startDate.replace("00:00:00", mModel.getReq_start_time());
            }
            String endDate = StringUtil.changeDateStr2(mModel.getReq_end_date());
            String end = endDate;
            if (endDate.contains("00:00:00")) {
                // Same substitution for the end date, using getReq_end_time().
                end = endDate.replace("00:00:00", mModel.getReq_end_time());
            }
            tvReqStartDate.setText(start);
            tvReqEndDate.setText(end);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
