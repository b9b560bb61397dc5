/*
 * Carries a bank branch's id and name as two public string fields.
 */
package com.valvadex.hitcc.model;

public class BankBranchInfo {
    public String bank_branch_id;
    public String bank_branch_name;

}
