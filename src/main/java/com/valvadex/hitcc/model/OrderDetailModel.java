/*
 * Holds one detail line of a job order: the venue, the requested start and end date and time, the
 * requested and confirmed headcounts and a confirm percentage. It is Serializable and every field
 * is a String or an int, so any field added must also be serializable.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class OrderDetailModel implements Serializable {
    private String order_details_id;
    public String getOrder_details_id() { return order_details_id; }
    public void setOrder_details_id(String v) { order_details_id = v; }
    private String job_order_id;
    /**
     * job_order_id has a setter but no getter, so through this class it can only be written, never
     * read.
     */
    public void setJob_order_id(String v) { job_order_id = v; }
    private String venue_name;
    public String getVenue_name() { return venue_name; }
    public void setVenue_name(String v) { venue_name = v; }
    private String req_start_date;
    public String getReq_start_date() { return req_start_date; }
    public void setReq_start_date(String v) { req_start_date = v; }
    private String req_end_date;
    public String getReq_end_date() { return req_end_date; }
    public void setReq_end_date(String v) { req_end_date = v; }
    private String req_start_time;
    public String getReq_start_time() { return req_start_time; }
    public void setReq_start_time(String v) { req_start_time = v; }
    private String req_end_time;
    public String getReq_end_time() { return req_end_time; }
    public void setReq_end_time(String v) { req_end_time = v; }
    /**
     * The two counts are ints, unlike the String counts in ProcessOrderModel, and read 0 when
     * never set.
     */
    private int req_count;
    public int getReq_count() { return req_count; }
    public void setReq_count(int v) { req_count = v; }
    private int confirmed_count;
    public int getConfirmed_count() { return confirmed_count; }
    public void setConfirmed_count(int v) { confirmed_count = v; }
    /**
     * The percentage is kept exactly as supplied; it is not computed from the two counts.
     */
    private String confirm_percentage;
    public String getConfirm_percentage() { return confirm_percentage; }
    public void setConfirm_percentage(String v) { confirm_percentage = v; }
}
