/*
 * Formats and re-formats date text with SimpleDateFormat, creating a new formatter on every call.
 * Because of this, the lazily made shared instance holds no formatter state.
 */
package com.obvalin.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the server's format ("yyyy-MM-dd HH:mm:ss") and the app's display formats.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static DateUtils dateUtils;

    public static DateUtils getInstance() {
        if (dateUtils == null) {
            dateUtils = new DateUtils();
        }
        return dateUtils;
    }

    /**
     * Now, in the server's format.
     */
    public String getTodaysDate() {
        // The English locale keeps digits and month names in server form whatever the device
        // language.
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Re-formats a date, e.g. "2024-03-05 14:05:00" from the server's format to "hh:mm aa" gives
     * "02:05 PM". Text that does not fit the input pattern (or null) comes back unchanged.
     */
    public String parseDateAs(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date);
            // The output uses the device locale, so AM/PM markers and month names follow the
            // user's language.
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }
}
