package com.valvadex.hitcc.model;

/** Stand-in bean written from its callers: a customer from the customer list API (Gson; field names are the JSON keys). */
public class CustomerModel {

	private String customer_id;
	private String customer_name;

	public String getCustomer_id() {
		return customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

}
