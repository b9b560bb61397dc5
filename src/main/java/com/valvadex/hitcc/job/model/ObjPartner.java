/*
 * Describes one partner staff member by nickname, name, id and image, all strings with plain
 * getters and setters. Nothing is checked, so any of them may be null or empty.
 */
package com.valvadex.hitcc.job.model;

public class ObjPartner {
    private String staffnickname;
    public String getStaffnickname() { return staffnickname; }
    public void setStaffnickname(String v) { staffnickname = v; }
    private String staffname;
    public String getStaffname() { return staffname; }
    public void setStaffname(String v) { staffname = v; }
    private String staffid;
    public String getStaffid() { return staffid; }
    public void setStaffid(String v) { staffid = v; }
    private String staffimage;
    public String getStaffimage() { return staffimage; }
    public void setStaffimage(String v) { staffimage = v; }
}
