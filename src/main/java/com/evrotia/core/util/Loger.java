package com.evrotia.core.util;

import android.util.Log;

/**
 * Debug logging for the app: d() writes to the system log at debug level.
 */
public class Loger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
