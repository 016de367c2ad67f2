/*
 * Formats dates for display with Chinese labels: a one-character weekday name, a short
 * month-day-time form, and a relative today/yesterday form based on the device's current time and
 * default time zone.
 */
package com.alnetix.bbsr.bband.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
     * value is used directly as the index.
     */
    public static final String[] WeekDays = new String[] { "", "日", "一", "二", "三", "四", "五", "六" };

    public static String getWeekDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return WeekDays[cal.get(Calendar.DAY_OF_WEEK)];
    }

    public static String shortDate(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
        return sfd.format(date);
    }

    /**
     * Compares the date against today's midnight, then yesterday's. For example, at 10:00 a date
     * of 23:30 the day before fails the first test, passes after stepping back one day, and prints
     * as yesterday. Any date later than today's midnight, including a future one, counts as today.
     */
    public static String todayAndYesterday(Date date) {
        String todaySDF = "今天 HH:mm";
        String yesterDaySDF = "昨天 HH:mm";
        String otherSDF = "M月d日 HH:mm";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        String time;
        // after() is strict, so a date at exactly midnight falls into the earlier day.
        if (dateCalendar.after(targetCalendar)) {
            SimpleDateFormat sfd = new SimpleDateFormat(todaySDF);
            time = sfd.format(date);
        } else {
            targetCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(targetCalendar)) {
                SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(date);
            } else {
                SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                time = sfd.format(date);
            }
        }
        return time;
    }

}
