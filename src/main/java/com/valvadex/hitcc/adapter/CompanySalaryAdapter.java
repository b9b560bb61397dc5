package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.CompanySalary;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * One row per company of the salary check: the company name, and the receivable amount with an
 * arrow when there is a salary to check ("HASVALUE"), which opens the detail.
 */
public class CompanySalaryAdapter extends BaseArrayAdapter<CompanySalary> {
	public CompanySalaryAdapter(Context context, List<CompanySalary> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.com_pay_list_item, parent, false);
			convertView.findViewById(R.id.iv_agree).setVisibility(View.GONE);
		}
		CompanySalary salary = getItem(position);
		boolean has = "HASVALUE".equals(salary.salary_state);
		((TextView) convertView.findViewById(R.id.paymenDate)).setText(salary.company_name);
		((TextView) convertView.findViewById(R.id.paymenMoney)).setText(has ? "$" + StringUtil.format2point(salary.receivable_amount) : "");
		convertView.findViewById(R.id.tv_arrow_right).setVisibility(has ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
