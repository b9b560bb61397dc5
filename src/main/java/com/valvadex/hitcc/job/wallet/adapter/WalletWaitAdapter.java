/*
 * Fills each row of a list of pending, unpaid wallet payments from a NotPayDomain, reusing the
 * com_pay_list_item layout. Each row shows amount, voucher date and a status line chosen by paid
 * mode: "giro" rows also show bank charge, voucher number and bank account, while "cash" rows hide
 * them. Rows are inflated only when none is recycled and keep their views in a ViewHolder tag.
 */
package com.valvadex.hitcc.job.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.NotPayDomain;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;

import java.util.List;

public class WalletWaitAdapter extends BaseArrayAdapter<NotPayDomain> {
	public WalletWaitAdapter(Context context, List<NotPayDomain> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.com_pay_list_item, parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Every row, even one with a null item, hides the arrow and the agree icon and shows the
		// paid-status block, because this list shows no drill-in or approval.
		viewHolder.tv_arrow_right.setVisibility(View.GONE);
		viewHolder.ll_paid.setVisibility(View.VISIBLE);
		NotPayDomain domain=getItem(position);
		if(domain!=null){
			viewHolder.paymenMoney.setText("$"+domain.getPayable_amount());
			viewHolder.paymenDate.setText(domain.getVoucher_date());
			String status="";
			// getPaid_mode must not be null, and it is compared ignoring case, so "GIRO" and
			// "Giro" both match.
			if(domain.getPaid_mode().equalsIgnoreCase("giro")){
				viewHolder.ll_bankCharge.setVisibility(View.VISIBLE);
				viewHolder.ll_voucherNo.setVisibility(View.VISIBLE);
				viewHolder.ll_bank.setVisibility(View.VISIBLE);
				viewHolder.transactionNo.setText(domain.getVoucher_no());
				// A bank charge that IsNullUtils reports as null shows as "$0"; otherwise the
				// value is shown as given, e.g. "2.50" gives "$2.50".
				viewHolder.tv_bankCharge.setText("$"+(IsNullUtils.isNull(domain.getBank_charges())? "0":domain.getBank_charges()));
				viewHolder.tv_bank.setText(domain.bank_account);
				status="GIRO in progress";
			}else if(domain.getPaid_mode().equalsIgnoreCase("cash")){
				viewHolder.ll_bankCharge.setVisibility(View.GONE);
				viewHolder.ll_voucherNo.setVisibility(View.GONE);
				viewHolder.ll_bank.setVisibility(View.GONE);
				status="Cash in progress";
			}
			// A paid mode other than giro or cash leaves status empty and does not touch the bank,
			// charge and voucher blocks, so they keep a recycled row's visibility.
			viewHolder.paid.setText(status);
		}
		viewHolder.iv_agree.setVisibility(View.GONE);
		return convertView;
	}
	/**
	 * Caches the views of one com_pay_list_item row; field names differ from some ids, such as
	 * tv_bank for item_bank and transactionNo for payVoucherNo.
	 */
	class ViewHolder{
		TextView paymenMoney;
		TextView paymenDate;
		ImageView iv_agree;
		TextView tv_arrow_right;
		TextView paid;
		LinearLayout ll_paid;
		TextView tv_bankCharge;
		LinearLayout ll_bank;
		TextView tv_bank;
		LinearLayout ll_bankCharge;
		LinearLayout ll_voucherNo;
		TextView transactionNo;
		public ViewHolder(View view) {
			paymenMoney = (TextView) view.findViewById(R.id.paymenMoney);
			paymenDate = (TextView) view.findViewById(R.id.paymenDate);
			iv_agree = (ImageView) view.findViewById(R.id.iv_agree);
			tv_arrow_right = (TextView) view.findViewById(R.id.tv_arrow_right);
			paid = (TextView) view.findViewById(R.id.paid);
			ll_paid = (LinearLayout) view.findViewById(R.id.ll_paid);
			tv_bankCharge = (TextView) view.findViewById(R.id.tv_bankCharge);
			ll_bank = (LinearLayout) view.findViewById(R.id.ll_bank);
			tv_bank = (TextView) view.findViewById(R.id.item_bank);
			ll_bankCharge = (LinearLayout) view.findViewById(R.id.ll_bankCharge);
			ll_voucherNo = (LinearLayout) view.findViewById(R.id.ll_voucherNo);
			transactionNo = (TextView) view.findViewById(R.id.payVoucherNo);
		}
	}
}
