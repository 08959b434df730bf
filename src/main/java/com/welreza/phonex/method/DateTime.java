package com.welreza.phonex.method;

import java.text.SimpleDateFormat;

public class DateTime {
    public static String getDate(long milliSeconds) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        return formatter.format(milliSeconds);
    }

    public static String getDateTime(long milliSeconds) {
        // HH is the hour of the day (00-23). Uses default zone and locale.
        String dateFormat = "dd/MM/yyyy HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(milliSeconds);
    }
}
