/*
 * A job shown in the calendar's day detail, with its working time, customer, venue and order
 * details id, all read-only strings.
 */
package com.valvadex.hitcc.job.model;

public class ObjCalendarDetails {
    private String workingDateTime;
    public String getWorkingDateTime() { return workingDateTime; }
    private String customerName;
    public String getCustomerName() { return customerName; }
    private String venueName;
    public String getVenueName() { return venueName; }
    private String orderDetailsId;
    public String getOrderDetailsId() { return orderDetailsId; }
}
