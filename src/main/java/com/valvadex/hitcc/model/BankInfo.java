/*
 * Carries a bank's id, name and code as three public string fields.
 */
package com.valvadex.hitcc.model;

public class BankInfo {
    public String bank_id;
    public String bank_name;
    public String bank_code;

}
