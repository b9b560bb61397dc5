/*
 * Mutable holder for one payment voucher: voucher number and date, a staff member's name and
 * NRICFIN, the payment mode, several amounts, and bank reference and rejection details, all as
 * strings. It is built either empty or through a thirteen-argument constructor, then adjusted by
 * setters. Nothing is parsed or cross-checked, so the total, voucher, net, misc, cpf and
 * adjustment amounts carry no enforced relation to each other.
 */
package com.valvadex.hitcc.job.model;

public class ObjPayment {
    /**
     * Public and set by direct assignment rather than through an accessor, and neither constructor
     * assigns it, so it stays null unless a caller writes it.
     */
    public String bank_account;
    private String voucherNo;
    private String voucherDate;
    private String totalAmount;
    private String hasOperateStatus;
    private String NRICFIN;
    private String staffName;
    private String paymentMode;
    private String employeeCpfAmount;
    private String miscPurchaseAmount;
    private String voucherAmount;
    private String netPaymentAmount;
    private String cpf_adjustment;
    private String bank_charges;
    /**
     * Reached through both getBank_refer_no/setBank_refer_no and getBankReferNo/setBankReferNo. A
     * write through one pair is seen by the other, since both read and write this same field.
     */
    private String bank_refer_no;
    /**
     * Like bank_refer_no, it can only be filled through its setter, never by a constructor.
     */
    private String reject_desc;

    /**
     * Leaves every field null; callers fill what they need through setters or, for bank_account,
     * by direct assignment.
     */
    public ObjPayment() {
    }

    /**
     * The positional order differs from the field order: voucherNo is the twelfth argument, after
     * cpf_adjustment, and bank_charges is last. bank_account, bank_refer_no and reject_desc are
     * not taken here and stay null until set.
     */
    public ObjPayment(String voucherDate, String totalAmount, String hasOperateStatus, String NRICFIN,
                      String staffName, String paymentMode, String employeeCpfAmount, String miscPurchaseAmount,
                      String voucherAmount, String netPaymentAmount, String cpf_adjustment, String voucherNo,
                      String bank_charges) {
        this.voucherDate = voucherDate;
        this.totalAmount = totalAmount;
        this.hasOperateStatus = hasOperateStatus;
        this.NRICFIN = NRICFIN;
        this.staffName = staffName;
        this.paymentMode = paymentMode;
        this.employeeCpfAmount = employeeCpfAmount;
        this.miscPurchaseAmount = miscPurchaseAmount;
        this.voucherAmount = voucherAmount;
        this.netPaymentAmount = netPaymentAmount;
        this.cpf_adjustment = cpf_adjustment;
        this.voucherNo = voucherNo;
        this.bank_charges = bank_charges;
    }

    public String getBank_refer_no() {
        return bank_refer_no;
    }

    public void setBank_refer_no(String bank_refer_no) {
        this.bank_refer_no = bank_refer_no;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public void setReject_desc(String reject_desc) {
        this.reject_desc = reject_desc;
    }

    /**
     * Second getter for bank_refer_no, returning the same value as getBank_refer_no.
     */
    public String getBankReferNo() {
        return bank_refer_no;
    }

    public void setBankReferNo(String bank_refer_no) {
        this.bank_refer_no = bank_refer_no;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getVoucherDate() {
        return voucherDate;
    }

    public void setVoucherDate(String voucherDate) {
        this.voucherDate = voucherDate;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getHasOperateStatus() {
        return hasOperateStatus;
    }

    public void setHasOperateStatus(String hasOperateStatus) {
        this.hasOperateStatus = hasOperateStatus;
    }

    public String getNRICFIN() {
        return NRICFIN;
    }

    public void setNRICFIN(String NRICFIN) {
        this.NRICFIN = NRICFIN;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getEmployeeCpfAmount() {
        return employeeCpfAmount;
    }

    public void setEmployeeCpfAmount(String employeeCpfAmount) {
        this.employeeCpfAmount = employeeCpfAmount;
    }

    public String getMiscPurchaseAmount() {
        return miscPurchaseAmount;
    }

    public void setMiscPurchaseAmount(String miscPurchaseAmount) {
        this.miscPurchaseAmount = miscPurchaseAmount;
    }

    public String getVoucherAmount() {
        return voucherAmount;
    }

    public void setVoucherAmount(String voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

    public String getNetPaymentAmount() {
        return netPaymentAmount;
    }

    public void setNetPaymentAmount(String netPaymentAmount) {
        this.netPaymentAmount = netPaymentAmount;
    }

    public String getCpf_adjustment() {
        return cpf_adjustment;
    }

    public void setCpf_adjustment(String cpf_adjustment) {
        this.cpf_adjustment = cpf_adjustment;
    }

    public String getBank_charges() {
        return bank_charges;
    }

    public void setBank_charges(String bank_charges) {
        this.bank_charges = bank_charges;
    }
}
