/*
 * Holds one staff-replacement record as strings. Only the customer name and process status can be
 * set. The origin staff name, both date-times, venue name, order detail id, staffbook job id and
 * old user id are read-only here, and stay null unless the object is filled without setters.
 */
package com.valvadex.hitcc.job.model;

public class ObjJobReplace {
    private String customerName;
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String v) { customerName = v; }
    private String processStatus;
    public String getProcessStatus() { return processStatus; }
    public void setProcessStatus(String v) { processStatus = v; }
    private String originStaffName;
    public String getOriginStaffName() { return originStaffName; }
    private String dateTime;
    public String getDateTime() { return dateTime; }
    private String dateTimeOfDetail;
    public String getDateTimeOfDetail() { return dateTimeOfDetail; }
    private String venueName;
    public String getVenueName() { return venueName; }
    private String orderDetailsId;
    public String getOrderDetailsId() { return orderDetailsId; }
    private String staffbookJobId;
    public String getStaffbookJobId() { return staffbookJobId; }
    private String oldUserId;
    public String getOldUserId() { return oldUserId; }
}
