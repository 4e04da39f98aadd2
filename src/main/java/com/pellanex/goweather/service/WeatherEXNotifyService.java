/*
 * Shows a notification recommending the package named by GO_WEATHER_EX_PACKAGE_NAME when it is not
 * installed, and repeats that check every three days. onCreate builds the notification, whose tap
 * opens a market details page if the market app package exists or a direct download link
 * otherwise, registers a receiver for its own alarm action, then runs startScheduleTask. That
 * method checks a due time stored in SharedPreferences; each check stores and arms an RTC_WAKEUP
 * alarm for the next one, which the receiver turns back into startScheduleTask while the service
 * is alive.
 */
package com.pellanex.goweather.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.pellanex.goweather.R;

public class WeatherEXNotifyService extends Service {
	/**
	 * A fixed id, so each notify replaces the earlier notification instead of adding another.
	 */
	private final static int NOTIFY_ID = 99;
	private final static String GO_WEATHER_EX_PACKAGE_NAME = "com.gau.go.launcherex.gowidget.weatherwidget";
	private final static String ACTION_CHECK_GOWEATHER_EX = "com.pellanex.goweather.ACTION_CHECK_GOWEATHER_EX";
	/**
	 * Three days in milliseconds: 3*24*60*60*1000 = 259200000, which fits in an int, so the
	 * constant expression does not overflow.
	 */
	private final static long CHECK_INTERVAL = 3 * 24 * 60 * 60 * 1000;
	/**
	 * Stores the due time of the next check, not the time of the last one.
	 */
	private final static String KEY_GOWEATHEREX_CHECK_TIME = "key_go_weather_ex_check";
	private NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;
	private AlarmManager mAlarmManager;
	private Notification mNotification;
	private TaskReceiver mReceiver;
	private SharedPreferences mSharedPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mReceiver = new TaskReceiver();
		IntentFilter filter = new IntentFilter(ACTION_CHECK_GOWEATHER_EX);
		registerReceiver(mReceiver, filter);
		Notification n = new Notification();
		n.icon = R.drawable.icon;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_weatherex_recommend);
		n.contentView = views;
		//获得go weather ex链接
		Intent goIntent = null;
		try {
			// getPackageInfo throws when the market package is absent, which selects the download
			// link in the catch block.
			getApplicationContext().getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
			final String gwUrl = "market://details?id=com.gau.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweather_old%26utm_medium%3Dhyperlink%26utm_campaign%3Dweather_old";
			goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gwUrl));
		} catch (Exception e) {
			final String gwUrl = "https://203.0.113.10/download/goweatherex_206.apk";
			goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gwUrl));
		}
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras
		// if one already exists.
		mPendingIntent = PendingIntent.getActivity(this, 0, goIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = mPendingIntent;
		mNotification = n;
		startScheduleTask();
	}

	private void startScheduleTask() {
		long now = System.currentTimeMillis();
		long nextCheckTime = mSharedPreferences.getLong(KEY_GOWEATHEREX_CHECK_TIME, 0);
		// Skips the check while the stored due time is still in the future; 0 means no check has
		// run yet. Example: a stored time of now+86400000 returns at once, while a past due time
		// falls through.
		if (nextCheckTime != 0 && (now - nextCheckTime < CHECK_INTERVAL) && (nextCheckTime - now > 0)) {
			return;
		}
		if (!isGoWeatherExExist()) {
			mNotificationManager.notify(NOTIFY_ID, mNotification);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// commit writes synchronously, so the new due time is stored before the alarm is armed.
		editor.putLong(KEY_GOWEATHEREX_CHECK_TIME, now + CHECK_INTERVAL);
		editor.commit();
		setNextCheck(now + CHECK_INTERVAL);
	}
	
	private void setNextCheck(long time) {
		try {
			Context context = getApplicationContext();
			Intent intent = new Intent(ACTION_CHECK_GOWEATHER_EX);
			// The intent carries the action the receiver from onCreate listens for; an alarm set
			// with an equal PendingIntent replaces the earlier one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class TaskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_CHECK_GOWEATHER_EX)) {
				startScheduleTask();
			}
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
	 * assignment means the package is installed.
	 */
	private boolean isGoWeatherExExist() {
		boolean exist = false;
		try {
			PackageManager manager = getPackageManager();
			manager.getPackageInfo(GO_WEATHER_EX_PACKAGE_NAME, 0);
			exist = true;
		} catch (Exception e) {
			//go weather ex no exist
		}
		return exist;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver, so later alarm broadcasts are not handled here; the stored due
		// time stays for the next onCreate.
		unregisterReceiver(mReceiver);
	}
}
