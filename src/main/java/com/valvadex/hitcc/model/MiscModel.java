/*
 * Holds one staff member's misc summary: display name, UEN, mobile, creation date, CPF, working
 * and misc totals, and a disagree reason, all as read-only strings. The amounts need parsing
 * before any arithmetic. Being Serializable, the object can travel whole in an Intent extra.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

public class MiscModel implements Serializable {
    private String display_name;
    public String getDisplay_name() { return display_name; }
    private String uen_no;
    public String getUen_no() { return uen_no; }
    private String mobile_no;
    public String getMobile_no() { return mobile_no; }
    private String date_created;
    public String getDate_created() { return date_created; }
    private String total_cpf_amount;
    public String getTotal_cpf_amount() { return total_cpf_amount; }
    private String total_working_amount;
    public String getTotal_working_amount() { return total_working_amount; }
    private String total_misc_amount;
    public String getTotal_misc_amount() { return total_misc_amount; }
    private String disagree_reason;
    public String getDisagree_reason() { return disagree_reason; }
}
