package com.solbevio.code.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Stored times are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; weeks run Sunday to
 * Saturday. Formats always use Latin digits so the strings stay valid in SQL.
 */
public class TimeUtil {

    private static final String DAY = "yyyy-MM-dd";
    private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private static Calendar parseDay(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format(DAY).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date: " + time, e);
        }
        return c;
    }

    public static String getCurrentTime(String pattern) {
        return format(pattern).format(new Date());
    }

    public static String getCurDate() {
        return getCurrentTime(DAY);
    }

    public static String getCurDateAndTime() {
        return getCurrentTime(DAY_TIME);
    }

    /** Re-formats time from one pattern to another; an unparsable time is returned unchanged. */
    public static String dateFormatChange(String time, String from, String to) {
        if (time == null) {
            return null;
        }
        try {
            return format(to).format(format(from).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String formatTime(String time, String pattern) {
        return dateFormatChange(time, DAY_TIME, pattern);
    }

    /** Full years from the birthday (yyyy-MM-dd) to date (yyyy-MM-dd...), or to today if null. */
    public static int getAge(String birthday, String date) {
        if (birthday == null || birthday.length() < 10) {
            return 0;
        }
        Calendar birth = parseDay(birthday);
        Calendar at = date == null ? Calendar.getInstance() : parseDay(date);
        int age = at.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (at.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (at.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && at.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static int getAgeThroughBirthday(String birthday) {
        return getAge(birthday, null);
    }

    /** Number of days in the given month (1-12). */
    public static int getMonthLastDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Number of days in the month of time. */
    public static int getDaysWithDate(String time) {
        return parseDay(time).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** First (Sunday) and last (Saturday) day of time's week, as yyyy-MM-dd. */
    public static String[] getWeekDateRange(String time) {
        Calendar c = parseDay(time);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        String start = format(DAY).format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{start, format(DAY).format(c.getTime())};
    }

    /** First and last day of time's month, as yyyy-MM-dd. */
    public static String[] getMonthDateRange(String time) {
        Calendar c = parseDay(time);
        c.set(Calendar.DAY_OF_MONTH, 1);
        String start = format(DAY).format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{start, format(DAY).format(c.getTime())};
    }

    public static boolean isSameWeek(String time1, String time2) {
        return getWeekDateRange(time1)[0].equals(getWeekDateRange(time2)[0]);
    }

    /** Index (0-based) of time's Sunday-started week counted from the week holding its quarter's first day. */
    public static int getQuarterWeekIndex(String time) {
        Calendar c = parseDay(time);
        Calendar q = (Calendar) c.clone();
        q.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        q.set(Calendar.DAY_OF_MONTH, 1);
        q.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - q.get(Calendar.DAY_OF_WEEK));
        long days = Math.round((c.getTimeInMillis() - q.getTimeInMillis()) / 86400000.0);
        return (int) (days / 7);
    }
}
