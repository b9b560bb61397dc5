package com.valvadex.hitcc.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StringUtil {

    /** lower-case hex MD5 of the UTF-8 bytes */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the date form the screens show and the date pickers read */
    private static final String SHOWN = "dd/MM/yyyy", SERVER = "yyyy-MM-dd";

    private static String format(String pattern, Object date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String dayFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return format(SHOWN, c.getTime());
    }

    /** today, as dd/MM/yyyy */
    public static String getNowTime() {
        return dayFromNow(0);
    }

    /** seven days ago, as dd/MM/yyyy */
    public static String getLastWeek() {
        return dayFromNow(-7);
    }

    /** seven days on, as dd/MM/yyyy */
    public static String getAfterWeek() {
        return dayFromNow(7);
    }

    /** a shown date (d/M/yyyy) in the server form yyyy-MM-dd; "" when it is not a date */
    public static String changeDateStr(String shown) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(SHOWN, Locale.US);
            f.setLenient(false);
            return format(SERVER, f.parse(shown));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * a server date ("yyyy-MM-dd", optionally followed by 'T' or ' ' and a time) as shown:
     * "dd/MM/yyyy" plus the time part, e.g. "2024-03-05T00:00:00" gives "05/03/2024 00:00:00".
     * Text that does not start with such a date comes back as it is ("" for null).
     */
    public static String changeDateStr2(String server) {
        if (server == null || server.length() < 10) return server == null ? "" : server;
        try {
            String day = format(SHOWN, new SimpleDateFormat(SERVER, Locale.US).parse(server.substring(0, 10)));
            String time = server.substring(10).replace('T', ' ').trim();
            return time.length() == 0 ? day : day + " " + time;
        } catch (ParseException e) {
            return server;
        }
    }

    /** milliseconds of a server date (its yyyy-MM-dd start); -1 when it is not one */
    public static Long string2Millis(String server) {
        try {
            return new SimpleDateFormat(SERVER, Locale.US).parse(server.substring(0, 10)).getTime();
        } catch (Exception e) {
            return -1L;
        }
    }

    /** an amount with two decimals; "0.00" for an empty one, the text itself when it is no number */
    public static String format2point(String amount) {
        if (amount == null || amount.trim().length() == 0) return "0.00";
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String format2point(float amount) {
        return format2point(String.valueOf(amount));
    }

    /** the JSON text with each null value, outside strings, turned into an empty string */
    public static String blankNulls(String s) {
        StringBuilder sb = new StringBuilder();
        boolean inStr = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inStr) {
                sb.append(c);
                if (c == '\\' && i + 1 < s.length()) {
                    sb.append(s.charAt(++i));
                } else if (c == '"') {
                    inStr = false;
                }
            } else if (c == '"') {
                inStr = true;
                sb.append(c);
            } else if (s.startsWith("null", i)) {
                sb.append("\"\"");
                i += 3;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
