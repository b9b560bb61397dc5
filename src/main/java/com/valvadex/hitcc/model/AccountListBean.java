/*
 * Bank, branch and account values are read-only strings. Only is_default can change, through
 * setIs_default, while admin_fee is a public field read and written directly. Being Serializable,
 * the object can travel whole in an Intent or Bundle extra.
 */
package com.valvadex.hitcc.model;

import java.io.Serializable;

/** A bank account of the staff (StaffBank/GetAccountList data item). */
public class AccountListBean implements Serializable {
    private String staff_bank_id, bank_id, bank_name, bank_code, bank_branch_id, bank_branch_name, bank_account;
    private boolean is_default;
    public String admin_fee;
    public String getStaff_bank_id() { return staff_bank_id; }
    public String getBank_id() { return bank_id; }
    public String getBank_name() { return bank_name; }
    public String getBank_code() { return bank_code; }
    public String getBank_branch_id() { return bank_branch_id; }
    public String getBank_branch_name() { return bank_branch_name; }
    public String getBank_account() { return bank_account; }
    public boolean isIs_default() { return is_default; }
    public void setIs_default(boolean v) { is_default = v; }
}
