/*
 * Holds a job order's customer, venue, requested date range and job order id, each a String with a
 * getter and a setter. It declares no serialVersionUID, so Java derives one from the class shape,
 * and adding or removing a field changes that id and stops older serialized copies from being
 * read.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private String customer_id;
    public String getCustomer_id() { return customer_id; }
    public void setCustomer_id(String v) { customer_id = v; }
    private String customer_name;
    public String getCustomer_name() { return customer_name; }
    public void setCustomer_name(String v) { customer_name = v; }
    private String customer_venue_id;
    public String getCustomer_venue_id() { return customer_venue_id; }
    public void setCustomer_venue_id(String v) { customer_venue_id = v; }
    private String venue_name;
    public String getVenue_name() { return venue_name; }
    public void setVenue_name(String v) { venue_name = v; }
    private String req_start_date;
    public String getReq_start_date() { return req_start_date; }
    public void setReq_start_date(String v) { req_start_date = v; }
    private String req_end_date;
    public String getReq_end_date() { return req_end_date; }
    public void setReq_end_date(String v) { req_end_date = v; }
    private String job_order_id;
    public String getJob_order_id() { return job_order_id; }
    public void setJob_order_id(String v) { job_order_id = v; }
}
