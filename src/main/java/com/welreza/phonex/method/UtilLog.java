/*
 * Writes debug messages to Logcat under the given tag.
 */
package com.welreza.phonex.method;

import android.util.Log;

public class UtilLog {
    public static void log_d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
