/*
 * Read-only view of one statement line: invoice number, amount, working from and to dates, and
 * invoice date. Having no setters, the values stay null unless filled without them.
 */
package com.valvadex.hitcc.job.model;

public class ObjStatementAccountData {
    private String invoice_No;
    public String getInvoice_No() { return invoice_No; }
    private String amount;
    public String getAmount() { return amount; }
    private String workingFrom_Date;
    public String getWorkingFrom_Date() { return workingFrom_Date; }
    private String workingTo_Date;
    public String getWorkingTo_Date() { return workingTo_Date; }
    private String invoice_Date;
    public String getInvoice_Date() { return invoice_Date; }
}
