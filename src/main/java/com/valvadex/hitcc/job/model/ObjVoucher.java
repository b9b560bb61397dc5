/*
 * Holds one voucher day's day, month and amount as read-only strings.
 */
package com.valvadex.hitcc.job.model;

public class ObjVoucher {
    private String day;
    public String getDay() { return day; }
    private String month;
    public String getMonth() { return month; }
    private String voucherAmount;
    public String getVoucherAmount() { return voucherAmount; }
}
