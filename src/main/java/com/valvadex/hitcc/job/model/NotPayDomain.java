/*
 * Plain holder for one voucher's payment details, all kept as strings. It is either built empty
 * and filled through setters, or built in one step through the six-argument constructor. No field
 * is validated or converted, so amounts and dates stay in whatever text form the caller supplies.
 */
package com.valvadex.hitcc.job.model;

public class NotPayDomain {

    private String voucher_no;
    private String payable_amount;
    private String voucher_date;
    private String paid_mode;
    private String is_acknowledged;
    /**
     * Public, with no accessor pair and not taken by the constructor, so it stays null until a
     * caller assigns it directly.
     */
    public String bank_account;
    private String bank_charges;

    /**
     * Arguments run is_acknowledged before paid_mode, the reverse of the field order, so callers
     * passing positional values must follow this signature and not the field list.
     */
    public NotPayDomain(String voucher_no, String payable_amount, String voucher_date,
                        String is_acknowledged, String paid_mode, String bank_charges) {
        this.voucher_no = voucher_no;
        this.payable_amount = payable_amount;
        this.voucher_date = voucher_date;
        this.is_acknowledged = is_acknowledged;
        this.paid_mode = paid_mode;
        this.bank_charges = bank_charges;
    }

    public NotPayDomain() {
    }

    public String getPaid_mode() {
        return paid_mode;
    }

    public void setPaid_mode(String paid_mode) {
        this.paid_mode = paid_mode;
    }

    public String getVoucher_no() {
        return voucher_no;
    }

    public void setVoucher_no(String voucher_no) {
        this.voucher_no = voucher_no;
    }

    public String getIs_acknowledged() {
        return is_acknowledged;
    }

    public void setIs_acknowledged(String is_acknowledged) {
        this.is_acknowledged = is_acknowledged;
    }

    public String getVoucher_date() {
        return voucher_date;
    }

    public void setVoucher_date(String voucher_date) {
        this.voucher_date = voucher_date;
    }

    public String getPayable_amount() {
        return payable_amount;
    }

    public void setPayable_amount(String payable_amount) {
        this.payable_amount = payable_amount;
    }

    public String getBank_charges() {
        return bank_charges;
    }

    public void setBank_charges(String bank_charges) {
        this.bank_charges = bank_charges;
    }
}
