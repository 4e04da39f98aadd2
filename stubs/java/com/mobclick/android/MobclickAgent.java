/*
 * Stand-in replacement for the MobclickAgent analytics service (com.mobclick.android), which has
 * no Maven artifact. Nothing is sent anywhere: every call is recorded locally instead, one line per
 * call appended to the file "mobclick_events.log" in the app's private files directory
 * (Context.getFilesDir()) and written to the system log under the tag "MobclickAgent", so the
 * app's analytics calls (Global.analytics*) can be observed. Only the members the app calls.
 *
 * Line format (tab separated): time in ms, call name, context class name, details.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final String LOG_FILE = "mobclick_events.log";

    /** Resume time of each context whose session is open, for the duration logged on pause. */
    private static final Map<String, Long> sessionStarts = new HashMap<String, Long>();

    public static void onResume(Context context) {
        String name = context.getClass().getName();
        synchronized (sessionStarts) {
            sessionStarts.put(name, Long.valueOf(System.currentTimeMillis()));
        }
        record(context, "onResume", "");
    }

    public static void onPause(Context context) {
        String name = context.getClass().getName();
        Long start;
        synchronized (sessionStarts) {
            start = sessionStarts.remove(name);
        }
        record(context, "onPause", start != null ? "duration=" + (System.currentTimeMillis() - start.longValue()) : "");
    }

    public static void onEvent(Context context, String event) {
        record(context, "onEvent", "event=" + event);
    }

    public static void onEvent(Context context, String event, String label) {
        record(context, "onEvent", "event=" + event + "\tlabel=" + label);
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
        record(context, "setDefaultReportPolicy", "policy=" + policy);
    }

    public static void onError(Context context) {
        record(context, "onError", "error reporting on");
    }

    private static synchronized void record(Context context, String call, String details) {
        String line = System.currentTimeMillis() + "\t" + call + "\t"
                + (context != null ? context.getClass().getName() : "null") + "\t" + details;
        Log.i(TAG, line);
        if (context == null) {
            return;
        }
        Writer out = null;
        try {
            File dir = context.getFilesDir();
            if (dir == null) {
                return;
            }
            out = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE), true), "UTF-8");
            out.write(line);
            out.write('\n');
        } catch (Exception e) {
            Log.w(TAG, "cannot record analytics call", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
