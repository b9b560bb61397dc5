package com.valvadex.hitcc.util;

public class DateUtils {

    /** true when date a is later than date b; both in the server form StringUtil.changeDateStr gives */
    public static boolean isDateOneBigger(String a, String b) {
        long x = StringUtil.string2Millis(a), y = StringUtil.string2Millis(b);
        return x != -1 && y != -1 && x > y;
    }
}
