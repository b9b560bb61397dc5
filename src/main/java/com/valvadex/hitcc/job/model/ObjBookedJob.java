/*
 * One booked job's request time, customer, venue and status, all strings; everything but the
 * request time can also be set.
 */
package com.valvadex.hitcc.job.model;

public class ObjBookedJob {
    private String req_date_time;
    public String getReq_date_time() { return req_date_time; }
    private String customer_name;
    public String getCustomer_name() { return customer_name; }
    public void setCustomer_name(String v) { customer_name = v; }
    private String venue_name;
    public String getVenue_name() { return venue_name; }
    public void setVenue_name(String v) { venue_name = v; }
    private String status;
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
}
