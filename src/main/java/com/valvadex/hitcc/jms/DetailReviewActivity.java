/*
 * Shows one attendance record passed in the intent under "model" and lets the user choose a review
 * outcome: no-show, reject or confirm. The radio group listener writes the chosen option string
 * straight into the model. On save, the whole model is posted as JSON to one of two update
 * endpoints, chosen by TCC_MODE. postCallback then either shows the server's error and stays open,
 * or reports success, returns RESULT_OK and closes.
 */
package com.valvadex.hitcc.jms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.model.AttendanceModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import org.json.JSONObject;

public class DetailReviewActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONPost {
    /**
     * Request code passed to HttpUtils.doPostJson and matched again in postCallback, so both
     * places must use this same constant.
     */
    private final static int UPDATENOSHOWCASECODE = 1;
    /**
     * Option values stored in the model's checked_option, serialized into the saved JSON, and
     * compared in setView to restore the selection.
     */
    private final static String NOSHOW = "NOSHOW";
    private final static String REJECT = "REJECT";
    private final static String CONFIRM = "CONFIRM";

    private TextView tvAttendanceNo;
    private TextView tvJobOrderNo;
    private TextView tvStaffName;
    private TextView tvDate;
    private RadioGroup rgChose;
    private RadioButton rbNoShow;
    private RadioButton rbReject;
    private RadioButton rbConfirm;
    private AttendanceModel model;
    private LinearLayout linConfirm;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
        setTitle(R.string.review_no_show_detail);
        // Without the extra the activity finishes and returns before any view lookup, so setView
        // never runs with a null model.
        if (getIntent().hasExtra("model")) {
            model = (AttendanceModel) getIntent().getSerializableExtra("model");
        } else {
            MyToast.showToast("DetailReview_Error");
            finish();
            return;

        }
        linConfirm = (LinearLayout) findViewById(R.id.lin_confirm);
        tvAttendanceNo = (TextView) findViewById(R.id.tv_attendance_no);
        tvJobOrderNo = (TextView) findViewById(R.id.tv_job_order_no);
        tvStaffName = (TextView) findViewById(R.id.tv_staff_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        rgChose = (RadioGroup) findViewById(R.id.rg_chose);
        rbNoShow = (RadioButton) findViewById(R.id.rb_no_show);
        rbReject = (RadioButton) findViewById(R.id.rb_reject);
        rbConfirm = (RadioButton) findViewById(R.id.rb_confirmed);
        // In TCC_MODE 3 the confirm choice is hidden, leaving only no-show and reject for the user
        // to pick.
        if (GlobalVariables.TCC_MODE == 3) {
            rbConfirm.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_save).setOnClickListener(this);
        gson = new Gson();
        setView();
    }

    private void setView() {

        tvStaffName.setText(model.getStaff_name());
        tvJobOrderNo.setText(model.getOrder_no());
        tvAttendanceNo.setText(model.getList_number());
        // When the formatted date contains a midnight "00:00:00" part, that part is removed so
        // only the date shows; any separator before it stays in the string. The end date below is
        // handled the same way.
        String startData = StringUtil.changeDateStr2(model.getWorking_start_date());
        String stat = startData;
        if (startData.contains("00:00:00")) {
            stat = startData.replace("00:00:00", "");
        }

        String endDate = StringUtil.changeDateStr2(model.getWorking_end_date());
        String end = endDate;
        if (endDate.contains("00:00:00")) {
            end = endDate.replace("00:00:00", "");
        }
        tvDate.setText(stat + " ~ " + end);


        // The listener is registered before the preselection clicks below, so the initial click
        // also writes an option into the model. An id outside the three cases sets the option to
        // an empty string.
        rgChose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String s = "";
                switch (checkedId) {
                    case R.id.rb_confirmed:
                        s = CONFIRM;
                        break;
                    case R.id.rb_no_show:
                        s = NOSHOW;
                        break;
                    case R.id.rb_reject:
                        s = REJECT;
                        break;
                }
                model.setChecked_option(s);
            }
        });
        // 判断值
        if (NOSHOW.equals(model.getChecked_option())) {
            // Any stored value other than the three constants, including null, falls back to
            // NOSHOW. This means a save sent without touching the radios still carries a concrete
            // option.
            rbNoShow.performClick();
        } else if (REJECT.equals(model.getChecked_option())) {
            rbReject.performClick();
        } else if (CONFIRM.equals(model.getChecked_option())) {
            rbConfirm.performClick();
        } else {
            rbNoShow.performClick();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                UpdateNoShowCase();
                break;
        }
    }

    /**
     * 提交未到岗复查结果
     */
    private void UpdateNoShowCase() {
        // The model is sent whole, including checked_option as last set by the radio listener.
        String jsonStr = gson.toJson(model);
        String apiPath;
        // The same mode value that hides the confirm button also selects the alternative endpoint
        // path.
        if (GlobalVariables.TCC_MODE == 3) {
            apiPath = "http://api.hr-portal.example:8087/WebApi/api/reviewnoshow_mp/UpdateNoShowCase";
        } else {
            apiPath = "http://api.hr-portal.example:8087/WebApi/api/ReviewNoShow/UpdateNoShowCase";
        }
        HttpUtils.doPostJson(this, getResources().getString(R.string.loading), apiPath, jsonStr, UPDATENOSHOWCASECODE, this);
    }

    @Override
    public void postCallback(int requestcode, String result) {
        Log.e("result", result);
        try {
            JSONObject json = new JSONObject(result);
            // Only a status field that is present and not 200 counts as failure; a response
            // without a status is handled as success. The server message is shown if it has one,
            // otherwise the raw body.
            if (json.has("status") && 200 != json.getInt("status")) {
                Log.e("result", result);
                if (json.has("message")) {
                    MyToast.showToast(json.getString("message"));
                } else {
                    MyToast.showToast(result);
                }
                return;
            }
            switch (requestcode) {
                case UPDATENOSHOWCASECODE:
                    if (json.has("message")) {
                        MyToast.showToast(json.getString("message"));
                    } else {
                        MyToast.showToast(getResources().getString(R.string.updatesuccess));
                    }
                    // RESULT_OK tells the calling screen that the update went through.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.showToast("DetailReview_Error");
        }
    }

}
