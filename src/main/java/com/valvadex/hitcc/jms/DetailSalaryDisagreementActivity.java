/*
 * Read-only screen for one salary-disagreement record passed as a MiscModel under the "model"
 * extra. If the extra is missing it shows a toast and closes before the layout is inflated.
 * Otherwise setView copies the record's fields into the text views once, with no further
 * interaction.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.model.MiscModel;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

/**
 * 薪资异议详情页面
 *
 */
public class DetailSalaryDisagreementActivity extends BaseActivity {
    private TextView tvStaffName;
    private TextView tvNricFin;
    private TextView tvCpfAmont;
    private TextView tvCompany;
    private TextView tvDate;
    private TextView tvDisagreeReason;
    private MiscModel model;
    private TextView tvWorkingAmount;//Working Amount
    private TextView tvMobileNo;//Mobile No


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so an early finish never inflates the layout or
        // looks up views.
        if (!getIntent().hasExtra("model")){
            MyToast.showToast("error");
            finish();
            return;
        }
        model = (MiscModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_salary_dis_detail);
        setTitle(R.string.salary_disagreement_report);
        tvStaffName = (TextView) findViewById(R.id.tv_staff_name);
        tvNricFin = (TextView) findViewById(R.id.tv_nric_fin);
        tvCpfAmont = (TextView) findViewById(R.id.tv_cpf_amont);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDisagreeReason = (TextView) findViewById(R.id.tv_disagree_reason);
        tvWorkingAmount = findViewById(R.id.tv_working_amount);//Working Amount
        tvMobileNo = findViewById(R.id.tv_mobile_no);//Mobile No
        setView();
    }

    private void setView() {
        tvStaffName.setText(model.getDisplay_name());
        tvNricFin.setText(model.getUen_no());
        // Only the CPF amount gets a "$" prefix; the working amount below is shown exactly as the
        // model returns it.
        tvCpfAmont.setText("$"+model.getTotal_cpf_amount());
        // The date keeps whatever time part changeDateStr2 produces; no midnight stripping is done
        // here.
        tvDate.setText(StringUtil.changeDateStr2(model.getDate_created()));
        tvDisagreeReason.setText(model.getDisagree_reason());
        tvWorkingAmount.setText(model.getTotal_working_amount());
        tvCompany.setText(model.getTotal_misc_amount());
        tvMobileNo.setText(model.getMobile_no());

    }
}
