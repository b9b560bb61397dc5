/*
 * Carries three strings for one job row: customer name, venue name and working date-time. Each has
 * a getter and setter and nothing is checked, so any may be null or empty.
 */
package com.valvadex.hitcc.job.model;

public class ObjJobComp {
    private String customerName;
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String v) { customerName = v; }
    private String venueName;
    public String getVenueName() { return venueName; }
    public void setVenueName(String v) { venueName = v; }
    private String workingDateTime;
    public String getWorkingDateTime() { return workingDateTime; }
    public void setWorkingDateTime(String v) { workingDateTime = v; }
}
