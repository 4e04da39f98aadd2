/*
 * Calls View.setLayerType by reflection on API level 11 and above, passing one of the LAYER_TYPE
 * constants as its int argument and caching the looked-up Method for later calls.
 */
package com.pellanex.goweather.samsung.transition;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class Machine {
    public static int LEPHONE_ICON_SIZE = 72;
    public static int LAYER_TYPE_NONE = 0;
    public static int LAYER_TYPE_SOFTWARE = 1;
    public static int LAYER_TYPE_HARDWARE = 2;

    public static boolean mLevelUnder3 =  Build.VERSION.SDK_INT < 11 ? true : false;
    private static Method mAcceleratedMethod = null;

    public static void setHardwareAccelerated(View v, int t) {
        if (!mLevelUnder3) {
            try {
                if (mAcceleratedMethod == null) {
                    mAcceleratedMethod = View.class.getMethod("setLayerType",
                            new Class[] { Integer.TYPE, Paint.class });
                }
                mAcceleratedMethod.invoke(v, new Object[] { Integer.valueOf(t),
                        null });
            } catch (Throwable e) {
                // Any failure in lookup or invocation sets this flag, so every later call skips
                // reflection for the rest of the process.
                mLevelUnder3 = true;
            }
        }
    }
}
