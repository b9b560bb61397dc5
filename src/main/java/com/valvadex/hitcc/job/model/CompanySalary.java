/*
 * Serializable holder of five public String fields; callers read and write them directly, since it
 * has no methods.
 */
package com.valvadex.hitcc.job.model;

import java.io.Serializable;

public class CompanySalary implements Serializable {
    public String user_id;
    public String company_name;
    public String company_code;
    public String receivable_amount;
    public String salary_state;
}
