package com.valvadex.hitcc.job.util;

/** Session values of the customer/finance screens, copied from the "identity" preferences when a screen opens. */
public class Constants {
    public static String user_id, access_token, author, customer_type, customer_id, venue_name;
}
