/*
 * Returns the current local time as year_month_day_hour_minute_second, with zero-padded fields and
 * a 24-hour clock.
 */
package com.rennonix.API;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Get_time {
    public static String get_current_time(){
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String formattedDate = df.format(c);
        return formattedDate;
    }
}
