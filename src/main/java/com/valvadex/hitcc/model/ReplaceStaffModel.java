/*
 * Collects one staff replacement for an attendance confirmation: the order number, the customer's
 * name and email, the venue, and the working start and end date and time. For the original and the
 * replacing staff member alike it holds an id, a name, a UEN number, an employee number, a mobile
 * number and a book-from value. Every field has a setter and none has a getter, so in plain Java
 * the class can only be filled, and its values can be read back only by reflection. Unlike its
 * sibling models it is not Serializable.
 */
package com.valvadex.hitcc.model;

public class ReplaceStaffModel {
    /**
     * This id ties the replacement to one attendance confirmation; StaffModel carries a field with
     * the same key name.
     */
    private String attendance_confirm_id;
    public void setAttendance_confirm_id(String v) { attendance_confirm_id = v; }
    private String list_number;
    public void setList_number(String v) { list_number = v; }
    private String order_no;
    public void setOrder_no(String v) { order_no = v; }
    private String customer_name;
    public void setCustomer_name(String v) { customer_name = v; }
    private String customer_email;
    public void setCustomer_email(String v) { customer_email = v; }
    private String venue_name;
    public void setVenue_name(String v) { venue_name = v; }
    private String working_start_date;
    public void setWorking_start_date(String v) { working_start_date = v; }
    private String working_start_time;
    public void setWorking_start_time(String v) { working_start_time = v; }
    private String working_end_date;
    public void setWorking_end_date(String v) { working_end_date = v; }
    private String working_end_time;
    public void setWorking_end_time(String v) { working_end_time = v; }
    /**
     * The original_ and replace_ fields form two parallel sets of six, one for the staff member
     * being replaced and one for the replacement, so a field added to one set needs its twin in
     * the other.
     */
    private String original_staff_id;
    public void setOriginal_staff_id(String v) { original_staff_id = v; }
    private String original_staff_name;
    public void setOriginal_staff_name(String v) { original_staff_name = v; }
    private String original_uen_no;
    public void setOriginal_uen_no(String v) { original_uen_no = v; }
    private String original_employee_no;
    public void setOriginal_employee_no(String v) { original_employee_no = v; }
    private String original_mobile_no;
    public void setOriginal_mobile_no(String v) { original_mobile_no = v; }
    private String original_book_from;
    public void setOriginal_book_from(String v) { original_book_from = v; }
    private String replace_staff_id;
    public void setReplace_staff_id(String v) { replace_staff_id = v; }
    private String replace_staff_name;
    public void setReplace_staff_name(String v) { replace_staff_name = v; }
    private String replace_uen_no;
    public void setReplace_uen_no(String v) { replace_uen_no = v; }
    private String replace_employee_no;
    public void setReplace_employee_no(String v) { replace_employee_no = v; }
    private String replace_mobile_no;
    public void setReplace_mobile_no(String v) { replace_mobile_no = v; }
    private String replace_book_from;
    public void setReplace_book_from(String v) { replace_book_from = v; }
}
