/*
 * Runs an operation chosen by a number. Only type 5 acts: it opens the value as a URL in a viewing
 * activity, with the screen size added as query parameters. Every other type is ignored.
 */
package com.pellanex.goweather.samsung.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OperationUtil {
    
    public static void doOperation(Context context, int operationType, String operationValue) {
        switch(operationType) {
            case 5 :
                //进入内置浏览器
                gotoUrl(context, operationValue);
                break;
            default :
                break;
        }
    }
    
    private static void gotoUrl(Context context, String url) {
        if (context == null || url == null) {
            return ;
        }
        try {
            AndroidDevice.ScreenMetrics metrics = AndroidDevice.getPhysicalMetrics(context);
            // The query is appended with "?", so the URL is expected to have no query of its own:
            // u becomes u?fr=GOWeather&w=480&h=800 on a 480x800 screen.
            StringBuilder sb = new StringBuilder(url);
            sb.append("?fr=GOWeather");
            sb.append("&w=");
            sb.append(metrics.getMetricsX());
            sb.append("&h=");
            sb.append(metrics.getMetricsY());
            Uri gotoUri = Uri.parse(sb.toString());     
            context.startActivity(new Intent(Intent.ACTION_VIEW, gotoUri));
     
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
