// Stand-in for AndroidPicker's DateEntity: a year/month/day (month 1-12).
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

public class DateEntity {
    private final int year, month, day;

    public DateEntity(int year, int month, int day) { this.year = year; this.month = month; this.day = day; }

    public static DateEntity today() { return yearOnFuture(0); }

    /** Today moved by the given number of years (negative: into the past). */
    public static DateEntity yearOnFuture(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return new DateEntity(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }
}
