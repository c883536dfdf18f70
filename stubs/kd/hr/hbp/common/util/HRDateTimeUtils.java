/*
 * Stand-in of the HR layer's date helper: formats a date with a pattern, and parses
 * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        String trimmed = text.trim();
        return new SimpleDateFormat(trimmed.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(trimmed);
    }
}
