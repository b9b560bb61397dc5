/*
 * One invoice as listed by EquireInvoiceAdapter: its text fields plus an int decimal_Point, each
 * with a getter and setter. The adapter prints invoice_Amount exactly as stored, so any rounding
 * must already be in the string.
 */
package com.valvadex.hitcc.job.model;

public class ObjInvoiceData {
    private String invoice_No;
    public String getInvoice_No() { return invoice_No; }
    public void setInvoice_No(String v) { invoice_No = v; }
    private int decimal_Point;
    public int getDecimal_Point() { return decimal_Point; }
    public void setDecimal_Point(int v) { decimal_Point = v; }
    private String invoice_Date;
    public String getInvoice_Date() { return invoice_Date; }
    public void setInvoice_Date(String v) { invoice_Date = v; }
    private String venue_Name;
    public String getVenue_Name() { return venue_Name; }
    public void setVenue_Name(String v) { venue_Name = v; }
    private String invoice_Amount;
    public String getInvoice_Amount() { return invoice_Amount; }
    public void setInvoice_Amount(String v) { invoice_Amount = v; }
    private String payment_Status;
    public String getPayment_Status() { return payment_Status; }
    public void setPayment_Status(String v) { payment_Status = v; }
}
