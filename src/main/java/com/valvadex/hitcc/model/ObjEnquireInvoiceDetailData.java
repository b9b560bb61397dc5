/*
 * Holds one invoice detail line: amount, staff name, UEN number and working date, all strings with
 * getters and setters. The amount stays text, so any sum needs parsing first.
 */
package com.valvadex.hitcc.model;

public class ObjEnquireInvoiceDetailData {
    private String amountSg;
    public String getAmountSg() { return amountSg; }
    public void setAmountSg(String v) { amountSg = v; }
    private String staffName;
    public String getStaffName() { return staffName; }
    public void setStaffName(String v) { staffName = v; }
    private String uenNO;
    public String getUenNO() { return uenNO; }
    public void setUenNO(String v) { uenNO = v; }
    private String workingDate;
    public String getWorkingDate() { return workingDate; }
    public void setWorkingDate(String v) { workingDate = v; }
}
