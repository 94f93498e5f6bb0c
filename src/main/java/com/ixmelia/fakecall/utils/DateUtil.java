package com.ixmelia.fakecall.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers working in the device's current time. All formatters use Locale.US digits and
 * names.
 */
public final class DateUtil {

    /**
     * Calendar and SimpleDateFormat are not thread-safe. These shared instances must be used from
     * one thread at a time.
     */
    private static final Calendar INSTANCE = Calendar.getInstance();

    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private DateUtil() { }

    /**
     * Get this year.
     *
     * @return Year in number.
     */
    public static int getYear() {
        return getTimeByType(Calendar.YEAR);
    }

    /**
     * Get this month.
     *
     * @return Month in number.
     */
    public static int getMonth() {
        // Calendar.MONTH is zero-based, so January returns 0.
        return getTimeByType(Calendar.MONTH);
    }

    /**
     * Get this day.
     *
     * @return Day in number.
     */
    public static int getDay() {
        return getTimeByType(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get hours of the current time.
     *
     * @return Hours in number.
     */
    public static int getHours() {
        // HOUR_OF_DAY returns 0–23, not the 12-hour value.
        return getTimeByType(Calendar.HOUR_OF_DAY);
    }

    /**
     * Get minutes of the current time.
     *
     * @return Minutes in number.
     */
    public static int getMinutes() {
        return getTimeByType(Calendar.MINUTE);
    }

    /**
     * Get seconds of the current time.
     *
     * @return Seconds in number.
     */
    public static int getSeconds() {
        return getTimeByType(Calendar.SECOND);
    }

    private static int getTimeByType(int type) {
        // Each call resets the shared Calendar to now, so the getters never return an earlier
        // reading.
        INSTANCE.setTimeInMillis(System.currentTimeMillis());
        return INSTANCE.get(type);
    }

    /**
     * Format date by pattern
     *
     * @param parttern
     *            {@link String}.
     * @param time
     *            Timestamp in milliseconds if it has 13 digits, otherwise in seconds {@link Long}.
     * @return {@link String}.
     */
    public static String formatDate(String parttern, Long time) {
        // Builds a new formatter on every call, so pattern errors surface here as exceptions.
        return formatDate(new SimpleDateFormat(parttern, Locale.US), time);
    }

    /**
     * Format date by pattern
     *
     * @param format
     *            {@link SimpleDateFormat}.
     * @param time
     *            Timestamp in milliseconds if it has 13 digits, otherwise in seconds {@link Long}.
     * @return {@link String}, empty if time is null or not positive.
     */
    public static String formatDate(SimpleDateFormat format, Long time) {
        // A 13-digit value is read as milliseconds, and anything else is read as seconds and
        // multiplied by 1000. For example, 1700000000000 and 1700000000 give the same instant.
        // Null, zero or negative values return "".
        return time != null && time > 0 ? format.format(new Date(String.valueOf(time).length() == 13 ? time : time * 1000)) : "";
    }
}
