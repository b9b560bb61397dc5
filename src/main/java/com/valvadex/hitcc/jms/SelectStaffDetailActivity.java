/*
 * Shows the fields of one StaffModel, passed in the StaffModel extra, as read-only text, and
 * closes at once with a toast if the extra is missing.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.model.StaffModel;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

/**
 * 员工详情
 */
public class SelectStaffDetailActivity extends BaseActivity {

    private TextView tvStaffName, tvNricFin, tvEmployeeNo, tvGender, tvMobileNo, tvNationality, tvStaffGrade;

    private StaffModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectstaff_item_detail);
        setTitle(R.string.select_staff);
        // initView runs only when the model is present, so setView never reads a null mModel.
        if (getIntent().hasExtra("StaffModel")) {
            mModel = (StaffModel) getIntent().getSerializableExtra("StaffModel");
            initView();
        } else {
            MyToast.showToast("No StaffModel");
            finish();
        }
    }

    private void initView() {

        tvStaffName = (TextView) findViewById(R.id.tv_staff_name);
        tvNricFin = (TextView) findViewById(R.id.tv_nric_fin);
        tvEmployeeNo = (TextView) findViewById(R.id.tv_employee_no);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvMobileNo = (TextView) findViewById(R.id.tv_mobile_no);
        tvNationality = (TextView) findViewById(R.id.tv_nationality);
        tvStaffGrade = (TextView) findViewById(R.id.tv_staff_grade);

        setView();
    }

    private void setView() {
        tvStaffName.setText(mModel.getDisplay_name());
        // The NRIC/FIN view is filled from uen_no, the same value the other screens send as uen_no
        // when replacing or removing staff.
        tvNricFin.setText(mModel.getUen_no());
        tvEmployeeNo.setText(mModel.getEmployee_no());
        tvGender.setText(mModel.getGender());
        tvMobileNo.setText(mModel.getMobile_no());
        tvNationality.setText(mModel.getNationality());
        tvStaffGrade.setText(mModel.getStaff_grade());
    }

}
