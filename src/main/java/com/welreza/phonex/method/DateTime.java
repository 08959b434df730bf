package com.welreza.phonex.method;

import java.text.SimpleDateFormat;

public class DateTime {
    public static String getDate(long milliSeconds) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        return formatter.format(milliSeconds);
    }

    public static String getDateTime(long milliSeconds) {
        // hh is the 12-hour field (01-12), and the pattern has no AM/PM marker. Uses default zone
        // and locale.
        String dateFormat = "dd/MM/yyyy hh:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(milliSeconds);
    }
}
