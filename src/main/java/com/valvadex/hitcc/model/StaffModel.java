/*
 * Holds one staff member as listed for an order: the user id, display name, UEN and employee
 * numbers, mobile, book-from, gender, nationality, grade and attendance confirmation id. Every
 * field but isCheck has only a getter, so those are filled by reflection or deserialization.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class StaffModel implements Serializable {
    private String user_id;
    public String getUser_id() { return user_id; }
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
    private String gender;
    public String getGender() { return gender; }
    private String nationality;
    public String getNationality() { return nationality; }
    private String staff_grade;
    public String getStaff_grade() { return staff_grade; }
    private String attendance_confirm_id;
    public String getAttendance_confirm_id() { return attendance_confirm_id; }
    /**
     * isCheck is the only settable field, a String selection mark; this class does not restrict
     * its values.
     */
    private String isCheck;
    public String getIsCheck() { return isCheck; }
    public void setIsCheck(String v) { isCheck = v; }
}
