/*
 * Stand-in of the HR layer's date helper: parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" text.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
    }
}
