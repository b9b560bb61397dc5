package com.valvadex.hitcc.util;

public class IsNullUtils {

    /** true for null, empty or blank text, and for the text "null" a JSON null turns into */
    public static boolean isNull(String text) {
        return text == null || text.trim().length() == 0 || text.trim().equals("null");
    }
}
