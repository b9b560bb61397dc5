package com.valvadex.hitcc.util;

/** Checks of what the user typed. */
public class CheckUtil {

    public static boolean checkEmail(String email) {
        return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** a Singapore number (8 digits from 6, 8 or 9) or a mainland China mobile (11 digits from 1) */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.trim().matches("[689]\\d{7}|1\\d{10}");
    }
}
