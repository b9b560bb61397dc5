/*
 * Collects the values for placing a job order: user id, access token, customer, venue, start and
 * end dates, author, detail rows and job order id. It has setters and no getters, so only code
 * that reads the fields directly, such as reflection, can get the values back.
 */
package com.valvadex.hitcc.job.model;

public class ObjSubPlaceJobOrder {
    private String user_id;
    public void setUser_id(String v) { user_id = v; }
    private String access_token;
    public void setAccess_token(String v) { access_token = v; }
    private String customer_id;
    public void setCustomer_id(String v) { customer_id = v; }
    private String venue_id;
    public void setVenue_id(String v) { venue_id = v; }
    private String order_StartDate;
    public void setOrder_StartDate(String v) { order_StartDate = v; }
    private String order_EndDate;
    public void setOrder_EndDate(String v) { order_EndDate = v; }
    private String author;
    public void setAuthor(String v) { author = v; }
    /**
     * The setter stores the caller's list by reference, so later changes to that list show here.
     */
    private java.util.List<ObjJobOrderDetailData> jobOrderDetailData;
    public void setJobOrderDetailData(java.util.List<ObjJobOrderDetailData> v) { jobOrderDetailData = v; }
    private String job_order_id;
    public void setJob_order_id(String v) { job_order_id = v; }
}
