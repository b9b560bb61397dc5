/*
 * Voucher record holding its number, payable amount and date as strings, exposed only through
 * getters.
 */
package com.valvadex.hitcc.job.model;

public class Hsdomain {
    private String voucher_no;
    public String getVoucher_no() { return voucher_no; }
    private String payable_amount;
    public String getPayable_amount() { return payable_amount; }
    private String voucher_date;
    public String getVoucher_date() { return voucher_date; }
}
