/*
 * Converts between Date and a timestamp string with milliseconds and a colon-separated offset, in
 * the default time zone. formatDate inserts the colon that SimpleDateFormat's Z pattern leaves
 * out, and parseDate strips it again before parsing.
 */
package com.pridalio.android.pushsdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    private DateUtils() {
    }

    public static String formatDate(Date date) {
        final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());

        String str = DATE_FORMAT.format(date);
        // Z writes an offset like +0900 starting at index 23, so splitting at 26 gives +09:00 and
        // a 29-character result.
        str = str.substring(0, 26) + ':' + str.substring(26);
        return str;
    }

    public static Date parseDate(String date) {
        final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());

        // Input of any other shape is parsed unchanged, and a parse failure returns null.
        if ((date.length() == 29) && date.substring(26, 27).equals(":")) {
            date = date.substring(0, 26) + date.substring(27);
        }

        Date d = null;
        try {
            d = DATE_FORMAT.parse(date);
        } catch (ParseException ignored) {
        }
        return d;
    }
}
