/*
 * Holds one job as strings: the requested date-time, customer name and venue name can be set and
 * read. The order detail id and requested start date have getters only, so they stay null unless
 * filled without setters.
 */
package com.valvadex.hitcc.job.model;

public class ObjJob {
    private String req_date_time;
    public String getReq_date_time() { return req_date_time; }
    public void setReq_date_time(String v) { req_date_time = v; }
    private String req_customer_name;
    public String getReq_customer_name() { return req_customer_name; }
    public void setReq_customer_name(String v) { req_customer_name = v; }
    private String req_venue_name;
    public String getReq_venue_name() { return req_venue_name; }
    public void setReq_venue_name(String v) { req_venue_name = v; }
    private String orderDetailsId;
    public String getOrderDetailsId() { return orderDetailsId; }
    private String reqStartDate;
    public String getReqStartDate() { return reqStartDate; }
}
