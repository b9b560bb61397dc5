/*
 * All-public, method-free holder of customer, date, amount and break fields. working_rate_list
 * starts as an empty ArrayList, so it is non-null until reassigned.
 */
package com.valvadex.hitcc.job.model;

import java.util.ArrayList;
import java.util.List;

public class WalletDetail {
    public String customer_name;
    public String working_date;
    public String staff_amount;
    public String misc_name;
    public String misc_amount;
    public String cpf_amount;
    public String payment_type;
    public String cpf_adjustment;
    public List<String> working_rate_list = new ArrayList<>();
    public String break_time;
}
