/*
 * Holds one job order as listed for viewing: job order id, order number, venue id and name, start
 * and end dates, and status text, each with a getter and setter.
 */
package com.valvadex.hitcc.job.model;

public class ObjViewJobOrderData {
    private String job_order_id;
    public String getJob_order_id() { return job_order_id; }
    public void setJob_order_id(String v) { job_order_id = v; }
    private String order_No;
    public String getOrder_No() { return order_No; }
    public void setOrder_No(String v) { order_No = v; }
    private String venue_id;
    public String getVenue_id() { return venue_id; }
    public void setVenue_id(String v) { venue_id = v; }
    private String venue_Name;
    public String getVenue_Name() { return venue_Name; }
    public void setVenue_Name(String v) { venue_Name = v; }
    private String order_StartDate;
    public String getOrder_StartDate() { return order_StartDate; }
    public void setOrder_StartDate(String v) { order_StartDate = v; }
    private String order_EndDate;
    public String getOrder_EndDate() { return order_EndDate; }
    public void setOrder_EndDate(String v) { order_EndDate = v; }
    private String order_Status;
    public String getOrder_Status() { return order_Status; }
    public void setOrder_Status(String v) { order_Status = v; }
    /**
     * The status code has a setter but no getter, so within this class only the status text can be
     * read back. The two are set separately, and nothing keeps them matched.
     */
    private String order_Status_Code;
    public void setOrder_Status_Code(String v) { order_Status_Code = v; }
}
