/*
 * Fills each row of a wallet detail list from a WalletDetail, laying the row out by its
 * payment_type: ATTENDANCE shows site, working date, total, and two expandable sections for
 * working rates and break times; CPF shows the CPF amount and adjustment; MISC shows an adjustment
 * reason and amount. getView inflates a row only when none is recycled and keeps its looked-up
 * views in a ViewHolder stored as the row's tag. Each branch sets the visibility of all eight
 * blocks itself, so a recycled row never keeps another layout's blocks.
 */
package com.valvadex.hitcc.job.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.base.BaseArrayAdapter;
import com.valvadex.hitcc.job.model.WalletDetail;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * Each inflated row gets one ViewHolder, found again through the view's tag when the row is
 * reused.
 */
public class WalletDetailAdapater extends BaseArrayAdapter<WalletDetail> {
    public WalletDetailAdapater(Context context, List<WalletDetail> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is available to reuse, so one is inflated against parent
        // without attaching and its views are looked up once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_wallet_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WalletDetail walletDetail = getItem(position);
        // payment_type must not be null, and it is matched case-sensitively against exactly three
        // values.
        String payment_type = walletDetail.payment_type;
        if (payment_type.equals("ATTENDANCE")) {
            holder.rl_site.setVisibility(View.VISIBLE);
            holder.rl_work.setVisibility(View.VISIBLE);
            holder.rl_total.setVisibility(View.VISIBLE);
            holder.rl_adjust.setVisibility(View.GONE);
            holder.rl_CPF.setVisibility(View.GONE);
            holder.site.setText(walletDetail.customer_name);
            holder.total.setText("$ " + walletDetail.staff_amount);
            holder.tv_rws.setText(walletDetail.working_date);
            // ATTENDANCE hides the CPF and adjustment blocks, which a recycled CPF or MISC row may
            // have left visible.
            holder.rl_CPF_adjustment.setVisibility(View.GONE);
            holder.rl_working_rate_list.setVisibility(View.VISIBLE);

            // Both expandable texts start collapsed on every bind, so a section expanded in a
            // recycled row does not carry over. Expansion is not stored anywhere, so a row
            // scrolled away and back comes back collapsed.
            holder.tvWorkingRate.setVisibility(View.GONE);
            holder.tvBreakTime.setVisibility(View.GONE);

            holder.rl_break_time.setVisibility(View.VISIBLE);
            holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
            holder.rl_working_rate_list.setBackgroundResource(R.color.white);
            String breakTime = walletDetail.break_time;
            // A null or empty break_time hides the whole break-time header, so it cannot be tapped
            // open onto an empty text.
            if (breakTime == null || walletDetail.break_time.equals("")) {
                holder.rl_break_time.setVisibility(View.GONE);
            } else {
                // Each comma becomes a line break, so "12:00-12:30,18:00-18:30" shows as two
                // lines; String.split drops trailing empty pieces, so a trailing comma adds no
                // blank line.
                String[] split = walletDetail.break_time.split(",");
                StringBuffer breakTimeText = new StringBuffer();
                if (split.length > 1) {
                    int length = split.length;
                    breakTimeText.append(split[0]);
                    for (int i = 1; i < length; i++) {
                        breakTimeText.append("\n" + split[i]);
                    }
                } else {
                    breakTimeText.append(walletDetail.break_time);
                }
                holder.tvBreakTime.setText(breakTimeText.toString());
            }
            // working_rate_list must not be null. An empty list hides the rate header; otherwise
            // entries are joined one per line, so ["8h x $10", "2h x $15"] gives two lines.
            if (walletDetail.working_rate_list.size() > 0) {
                int size = walletDetail.working_rate_list.size();
                StringBuffer buffer = new StringBuffer();
                buffer.append(walletDetail.working_rate_list.get(0));
                if (walletDetail.working_rate_list.size() > 1) {
                    for (int i = 1; i < size; i++) {
                        buffer.append("\n" + walletDetail.working_rate_list.get(i));
                    }
                }
                holder.tvWorkingRate.setText(buffer.toString());
            } else {
                holder.rl_working_rate_list.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and closes over this row's holder, so it
            // always toggles the views of the row being shown. Collapsed pairs icon_arrow_s with a
            // white background; expanded pairs icon_arrow with contact_bg.
            holder.rl_working_rate_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.tvWorkingRate.getVisibility() == View.VISIBLE) {
                        holder.tvWorkingRate.setVisibility(View.GONE);
                        holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
                        holder.rl_working_rate_list.setBackgroundResource(R.color.white);
                    } else {
                        holder.tvWorkingRate.setVisibility(View.VISIBLE);
                        holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow);
                        holder.rl_working_rate_list.setBackgroundResource(R.color.contact_bg);
                    }
                }
            });
            // The break-time section is reset to its collapsed look after its text is set,
            // matching the working-rate section's initial state.
            holder.tvBreakTime.setVisibility(View.GONE);
            holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
            holder.rl_break_time.setBackgroundResource(R.color.white);
            holder.rl_break_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.tvBreakTime.getVisibility() == View.VISIBLE) {
                        holder.tvBreakTime.setVisibility(View.GONE);
                        holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
                        holder.rl_break_time.setBackgroundResource(R.color.white);
                    } else {
                        holder.tvBreakTime.setVisibility(View.VISIBLE);
                        holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow);
                        holder.rl_break_time.setBackgroundResource(R.color.contact_bg);
                    }
                }
            });
        } else if (payment_type.equals("CPF")) {
            // 显示cpf的地方
            holder.rl_site.setVisibility(View.GONE);
            // CPF hides the attendance blocks, including both expandable headers, and the
            // adjustment block.
            holder.rl_work.setVisibility(View.GONE);
            holder.rl_total.setVisibility(View.GONE);
            holder.rl_adjust.setVisibility(View.GONE);
            holder.rl_working_rate_list.setVisibility(View.GONE);
            holder.rl_break_time.setVisibility(View.GONE);
            holder.rl_CPF.setVisibility(View.VISIBLE);
            // cpf_amount and cpf_adjustment are shown as given, with no "$ " prefix, unlike the
            // attendance and MISC amounts.
            holder.cpf.setText(walletDetail.cpf_amount);

            holder.rl_CPF_adjustment.setVisibility(View.VISIBLE);
            holder.tv_CPF_adjustment.setText(walletDetail.cpf_adjustment);
        } else if (payment_type.equals("MISC")) {
            // MISC shows only the adjustment block, holding the reason and amount.
            holder.rl_site.setVisibility(View.GONE);
            holder.rl_work.setVisibility(View.GONE);
            holder.rl_total.setVisibility(View.GONE);
            holder.rl_CPF.setVisibility(View.GONE);
            holder.rl_adjust.setVisibility(View.VISIBLE);
            holder.rl_CPF_adjustment.setVisibility(View.GONE);
            holder.rl_working_rate_list.setVisibility(View.GONE);
            holder.rl_break_time.setVisibility(View.GONE);
            // Removes every ",&nbsp;" sequence, so "Meal,&nbsp;Bonus" becomes "MealBonus".
            // misc_name must not be null.
            holder.reason.setText(walletDetail.misc_name.replace(",&nbsp;", ""));
            holder.tiaozheng.setText("$ " + walletDetail.misc_amount);
        }
        // A payment_type other than the three above sets no view, so a recycled row keeps whatever
        // its last item showed.
        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so rebinding needs no
     * findViewById calls.
     */
    class ViewHolder {
        TextView total;// 总金额
        TextView tv_rws;// 工作日期
        TextView site;// 地点
        TextView reason;// 调整原因
        TextView cpf;// cpf金额
        TextView tiaozheng;// 调整金额
        RelativeLayout rl_all;// 总布局
        RelativeLayout rl_adjust;// 调整这块布局
        RelativeLayout rl_CPF;// cpf这块布局
        RelativeLayout rl_site;// 地点这块布局
        RelativeLayout rl_total;// 总金额这块布局
        RelativeLayout rl_work;// 工作日期这块布局
        TextView money;// 金额
        TextView tv_CPF_adjustment;// cpf调整金额
        RelativeLayout rl_CPF_adjustment;//cpf调整金额布局

        TextView tvWorkingRate;//工作时长费率序列
        TextView tvBreakTime;//休息时间

        RelativeLayout rl_working_rate_list;
        ImageView ivShowWorkingRate;

        ImageView ivShowBraekTimeText;
        RelativeLayout rl_break_time;

        LinearLayout ll_voucherNo;// 支票号码布局
        TextView transactionNo;// 支票号码

        TextView tv_transactionNo;// 支票号码


        public ViewHolder(View view) {

            total = (TextView) view.findViewById(R.id.total);
            tv_rws = (TextView) view.findViewById(R.id.tv_rws);

            site = (TextView) view.findViewById(R.id.tv_site);
            reason = (TextView) view.findViewById(R.id.tv_reason);

            // cpf reads R.id.tv_money, while money reads R.id.tv_money2.
            cpf = (TextView) view.findViewById(R.id.tv_money);
            tiaozheng = (TextView) view.findViewById(R.id.tv_tiaozheng);

            rl_adjust = (RelativeLayout) view.findViewById(R.id.rl_adjust);
            rl_CPF = (RelativeLayout) view.findViewById(R.id.rl_CPF);
            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);

            rl_site = (RelativeLayout) view.findViewById(R.id.rl_site);
            rl_total = (RelativeLayout) view.findViewById(R.id.rl_total);
            rl_work = (RelativeLayout) view.findViewById(R.id.rl_work);

            money = (TextView) view.findViewById(R.id.tv_money2);

            tv_CPF_adjustment = (TextView) view.findViewById(R.id.tv_CPF_adjustment);
            rl_CPF_adjustment = (RelativeLayout) view.findViewById(R.id.rl_CPF_adjustment);

            // The field names differ from their ids: tvWorkingRate is tv_working_rate_list and
            // ivShowWorkingRate is iv_show_text.
            tvWorkingRate = (TextView) view.findViewById(R.id.tv_working_rate_list);
            tvBreakTime = (TextView) view.findViewById(R.id.tv_break_time);

            rl_working_rate_list = (RelativeLayout) view.findViewById(R.id.rl_working_rate_list);
            ivShowWorkingRate = (ImageView) view.findViewById(R.id.iv_show_text);

            ivShowBraekTimeText = (ImageView) view.findViewById(R.id.iv_show_break_time_text);
            rl_break_time = (RelativeLayout) view.findViewById(R.id.rl_break_time);

        }
    }
}
