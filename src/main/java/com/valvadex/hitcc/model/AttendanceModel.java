/*
 * Holds one staff attendance record as strings: its confirm id and list number; the order,
 * customer and venue; the staff member's identity and contact details; the stage and net hours;
 * and the requested and actual working start and end dates and times. Only isCheck and
 * checked_option have setters, so selection is the one part a screen can change, and everything
 * else stays as loaded. Being Serializable, the record can travel whole in an Intent or Bundle
 * extra.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class AttendanceModel implements Serializable {
    private String attendance_confirm_id;
    public String getAttendance_confirm_id() { return attendance_confirm_id; }
    private String list_number;
    public String getList_number() { return list_number; }
    private String order_no;
    public String getOrder_no() { return order_no; }
    private String customer_no;
    public String getCustomer_no() { return customer_no; }
    private String customer_name;
    public String getCustomer_name() { return customer_name; }
    private String venue_name;
    public String getVenue_name() { return venue_name; }
    private String email;
    public String getEmail() { return email; }
    private String staff_user_id;
    public String getStaff_user_id() { return staff_user_id; }
    private String staff_name;
    public String getStaff_name() { return staff_name; }
    private String display_name;
    public String getDisplay_name() { return display_name; }
    private String uen_no;
    public String getUen_no() { return uen_no; }
    private String employee_no;
    public String getEmployee_no() { return employee_no; }
    private String mobile_no;
    public String getMobile_no() { return mobile_no; }
    private String book_from;
    public String getBook_from() { return book_from; }
    private String stage;
    public String getStage() { return stage; }
    /**
     * net_hours is text, so any arithmetic on it needs parsing by the caller.
     */
    private String net_hours;
    public String getNet_hours() { return net_hours; }
    /**
     * Actual times (working_*) and requested times (req_*) are separate sets of fields, and each
     * splits date from time. A full moment therefore needs both the date and the time of the same
     * pair.
     */
    private String working_start_date;
    public String getWorking_start_date() { return working_start_date; }
    private String working_start_time;
    public String getWorking_start_time() { return working_start_time; }
    private String working_end_date;
    public String getWorking_end_date() { return working_end_date; }
    private String working_end_time;
    public String getWorking_end_time() { return working_end_time; }
    private String req_start_date;
    public String getReq_start_date() { return req_start_date; }
    private String req_start_time;
    public String getReq_start_time() { return req_start_time; }
    private String req_end_date;
    public String getReq_end_date() { return req_end_date; }
    private String req_end_time;
    public String getReq_end_time() { return req_end_time; }
    /**
     * isCheck and checked_option are strings, not booleans, and their values are chosen by the
     * callers that set them.
     */
    private String isCheck;
    public String getIsCheck() { return isCheck; }
    public void setIsCheck(String v) { isCheck = v; }
    private String checked_option;
    public String getChecked_option() { return checked_option; }
    public void setChecked_option(String v) { checked_option = v; }
}
