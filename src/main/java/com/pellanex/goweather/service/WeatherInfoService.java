/*
 * Declares an Android Service whose onBind returns null, so binding yields no interface.
 */
package com.pellanex.goweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WeatherInfoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
