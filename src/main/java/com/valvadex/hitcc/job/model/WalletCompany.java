/*
 * Serializable holder of company fields plus a float total that defaults to 0.
 */
package com.valvadex.hitcc.job.model;

import java.io.Serializable;

public class WalletCompany implements Serializable {
    public String user_id;
    public String company_name;
    public String company_code;
    public float total_amount;
}
