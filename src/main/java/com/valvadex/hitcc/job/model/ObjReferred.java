/*
 * Mutable holder of three strings, an interview date, a staff name and a staff number, each with a
 * getter and setter.
 */
package com.valvadex.hitcc.job.model;

public class ObjReferred {
    private String InterviewDate;
    private String staffName;

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getInterviewDate() {
        return InterviewDate;
    }

    public void setInterviewDate(String interviewDate) {
        InterviewDate = interviewDate;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    /**
     * Declared after its accessors; with no initializer, that position has no effect on behaviour.
     */
    private String staffNo;

}
