/*
 * Holds a java.util.Date built from the current time, calendar fields or epoch milliseconds. The
 * getters use the default time zone and return a 1-based month, a full year and a weekday from 1
 * (Sunday) to 7.
 */
package app.common;

import java.util.Calendar;

public class Timestamp
{
    java.util.Date date;

    public Timestamp()
    {
        date = new java.util.Date();
    }

    public Timestamp(int year, int month, int day, int hour, int minute, int second)
    {
        date = new java.util.Date();
        Calendar ca = Calendar.getInstance();
        // The month is shifted to Calendar's 0-based form; milliseconds are not cleared, so they
        // come from the current time.
        ca.set(year,month-1,day,hour,minute,second);
        date = ca.getTime();
    }

    public Timestamp(long millis)
    {
        date = new java.util.Date();
        date.setTime(millis);
    }

    public static Timestamp now()
    {
        return new Timestamp(new java.util.Date(System.currentTimeMillis()).getTime());
    }
 
    public int dayOfMonth()
    {
        return date.getDate();
    }

    public int dayOfWeek()
    {
        return date.getDay()+1;
    }

    public long hour()
    {
        return date.getHours();
    }

    public long minute()
    {
        return date.getMinutes();
    }

    public int month()
    {
        return date.getMonth()+1;
    }

    public long second()
    {
        return date.getSeconds();
    }

    public long millis()
    {
        return date.getTime();
    }

    public long epochSeconds() // drops the last three digits of values longer than 11 digits
    {
        // For example, 1234567890123 becomes 1234567890; values with at most 11 digits are
        // returned unchanged as milliseconds.
        String dt = date.getTime()+"";
        if(dt.length() > 11)
            dt = dt.substring(0,dt.length()-3);
        return Long.parseLong(dt);
    }

    public int year()
    {
        return 1900+date.getYear();
    }
}
