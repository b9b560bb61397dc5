package com.valvadex.hitcc.job.util;

/** Base64 text of bytes, on one line. */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** the UTF-8 text of Base64 text */
    public static String decode(String text) {
        return new String(android.util.Base64.decode(text, android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8);
    }
}
