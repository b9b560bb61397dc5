/*
 * Mutable holder for one line of customer, working date, staff, misc and cpf amounts with their
 * names, a payment type, a cpf adjustment, a break time and an array of working rates. Amounts
 * stay strings with no parsing. payment_Id, isChecked, reason and payment_type are public, so they
 * can be written directly; payment_type can also be written through its accessors. A nine-argument
 * constructor fills the core fields, and the rest are set afterwards.
 */
package com.valvadex.hitcc.job.model;

public class Wallet {

    public String payment_Id;
    /**
     * Starts false under both constructors. It has no accessors and is changed only by writing the
     * field directly.
     */
    public boolean isChecked = false;
    public String reason;
    private String customer_name;
    private String working_date;
    private String staff_amount;
    private String misc_name;
    private String misc_amount;
    private String cpf_name;
    private String cpf_amount;
    public String payment_type;
    private String cpf_adjustment;
    private String break_time;
    /**
     * Null until setWorking_rate_list is called, because neither constructor assigns it.
     * WalletDetail, by contrast, starts its list empty.
     */
    private String[] working_rate_list;

    public Wallet() {
    }

    /**
     * Leaves payment_Id, reason, break_time and working_rate_list unset, and isChecked keeps its
     * false default.
     */
    public Wallet(String customer_name, String working_date, String staff_amount, String misc_name, String misc_amount,
                  String cpf_name, String cpf_amount, String payment_type, String cpf_adjustment) {
        this.customer_name = customer_name;
        this.working_date = working_date;
        this.staff_amount = staff_amount;
        this.misc_name = misc_name;
        this.misc_amount = misc_amount;
        this.cpf_name = cpf_name;
        this.cpf_amount = cpf_amount;
        this.payment_type = payment_type;
        this.cpf_adjustment = cpf_adjustment;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this Wallet's
     * data too. The setter keeps the caller's array in the same way.
     */
    public String[] getWorking_rate_list() {
        return working_rate_list;
    }

    public void setWorking_rate_list(String[] working_rate_list) {
        this.working_rate_list = working_rate_list;
    }

    public String getBreak_time() {
        return break_time;
    }

    public void setBreak_time(String break_time) {
        this.break_time = break_time;
    }

    public String getCpf_adjustment() {
        return cpf_adjustment;
    }

    public void setCpf_adjustment(String cpf_adjustment) {
        this.cpf_adjustment = cpf_adjustment;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getCpf_amount() {
        return cpf_amount;
    }

    public void setCpf_amount(String cpf_amount) {
        this.cpf_amount = cpf_amount;
    }

    public String getCpf_name() {
        return cpf_name;
    }

    public void setCpf_name(String cpf_name) {
        this.cpf_name = cpf_name;
    }

    public String getMisc_amount() {
        return misc_amount;
    }

    public void setMisc_amount(String misc_amount) {
        this.misc_amount = misc_amount;
    }

    public String getMisc_name() {
        return misc_name;
    }

    public void setMisc_name(String misc_name) {
        this.misc_name = misc_name;
    }

    public String getStaff_amount() {
        return staff_amount;
    }

    public void setStaff_amount(String staff_amount) {
        this.staff_amount = staff_amount;
    }

    public String getWorking_date() {
        return working_date;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }
}
