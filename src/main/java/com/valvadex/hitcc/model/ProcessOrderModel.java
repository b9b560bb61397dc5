/*
 * Holds one order detail as it is shown for processing: the order number, the requested dates and
 * times, the requested, confirmed and arranged staff counts, and a process status and remarks.
 * Most fields are private with no setter, so they can only be filled by reflection, for example
 * JSON binding, or by deserialization.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class ProcessOrderModel implements Serializable {
    private String order_details_id;
    public String getOrder_details_id() { return order_details_id; }
    private String order_no;
    public String getOrder_no() { return order_no; }
    private String req_start_date;
    public String getReq_start_date() { return req_start_date; }
    private String req_start_time;
    public String getReq_start_time() { return req_start_time; }
    private String req_end_date;
    public String getReq_end_date() { return req_end_date; }
    private String req_end_time;
    public String getReq_end_time() { return req_end_time; }
    /**
     * Counts are Strings here, unlike the ints in OrderDetailModel, so a caller comparing them
     * must parse them first.
     */
    private String req_count;
    public String getReq_count() { return req_count; }
    private String confirmed_count;
    public String getConfirmed_count() { return confirmed_count; }
    private String total_arranged_staffs;
    public String getTotal_arranged_staffs() { return total_arranged_staffs; }
    private String process_status;
    public String getProcess_status() { return process_status; }
    private String process_remarks;
    public String getProcess_remarks() { return process_remarks; }
    /**
     * send_notification and check_staff_holiday are the only fields with setters, so they are the
     * only values a caller can change after the object is filled.
     */
    private String send_notification;
    public String getSend_notification() { return send_notification; }
    public void setSend_notification(String v) { send_notification = v; }
    private String check_staff_holiday;
    public String getCheck_staff_holiday() { return check_staff_holiday; }
    public void setCheck_staff_holiday(String v) { check_staff_holiday = v; }
}
