package com.pellanex.goweather.data;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pellanex.goweather.AddChinaCityActivity;
import com.pellanex.goweather.AddCityActivity;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Static helpers shared by the whole app: notifications, dialogs, location and network checks,
 * tutorial pages and place-name trimming. All state is static, so every caller sees the same
 * dialog, notifications and tutorial list.
 */
public class Global {
	
	
	private static NotificationManager _nm = null; // 提醒管理

	private static Notification notification = null;

	private static PendingIntent pendingIntent = null;

	
	// 天气通知
	private static NotificationManager wearnMgr = null; // 提醒管理
	private static Notification wearnNotification = null;
	private static PendingIntent wearnPending = null;
	
	

	/**
	 * One dialog slot shared by every show method. Each method cancels whatever is still showing
	 * here before replacing it, so only one of these dialogs is up at a time.
	 */
	private static AlertDialog alertDialog = null;

	// new tutorial
	public static int time = 0;
	public static List<View> vNewList = new Vector<View>(0);
	// 图片标题
	public static String[] titleNewStrArr = null;

	public static String[] infoNewStr = null;
	// 图片资源
	public static int[] contextImgId = { R.drawable.image_one, R.drawable.image_two };
	
	public static Bitmap exitB=null,nextB=null;

	// 测试定位用的随机坐标
	public static double lot_random = 0.0;
	public static double lat_random = 0.0;
	
	/**
	 * new tutorial
	 */
	public static void getNewTutorialRes(Context context){
		if (vNewList == null) {
			vNewList = new Vector<View>(0);
		}
		// Cleared so that a repeated call rebuilds the pages instead of appending a second copy.
		if (vNewList.size() > 0) {// clear the viewList
			vNewList.clear();
		}
		exitB=BitmapFactory.decodeResource(context.getResources(), R.drawable.quit);
		nextB=BitmapFactory.decodeResource(context.getResources(), R.drawable.next);

		infoNewStr=context.getResources().getStringArray(R.array.title_new_info);
		// tutorial
		titleNewStrArr = context.getResources().getStringArray(R.array.title_new_text);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// infoNewStr is read with the same index, so title_new_info must have at least as many
		// entries as title_new_text.
		for (int i = 0; i < titleNewStrArr.length; i++) {
			View view_tips = mInflater.inflate(R.layout.gallary_item, null);

			((TextView) view_tips.findViewById(R.id.title)).setText(titleNewStrArr[i]);
			((TextView) view_tips.findViewById(R.id.title_info)).setText(infoNewStr[i]);
			// Only the first page shows an image, contextImgId[1], and hides its loading text.
			// Later pages keep the layout defaults.
			if (i == 0) {
				ImageView imgv = (ImageView) view_tips.findViewById(R.id.context);
				imgv.setImageResource(contextImgId[1]);
				imgv.setVisibility(View.VISIBLE);
				TextView loadTV = (TextView) view_tips.findViewById(R.id.load_text);
				loadTV.setVisibility(View.GONE);
			}
			vNewList.add(view_tips);
		}// tutorial
	}
	
	public static void initNotificationMgr(Context context) {

		// Built once only. Later calls do nothing, so the text stays in the language of the first
		// call. A null context leaves everything null.
		if (_nm == null) {

			if (context != null) {
				_nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				notification = new Notification(R.drawable.alert_dialog_icon,
						context.getString(R.string.alert_notification),
						System.currentTimeMillis());
				Intent notificationIntent = new Intent(context,
						WeatherApp.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				pendingIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						context.getString(R.string.alert_notification_title),
						context.getString(R.string.alert_notification_wearn),
						pendingIntent);
				
			}
		}
	}

	public static NotificationManager getNotificationMgr() {
		return _nm;
	}

	/**
	 * initNotificationMgr must have run with a non-null context first, because _nm stays null
	 * until then.
	 */
	public static void showNotification() {

			// Id 1 is this alert and the weather notification uses id 2, so the two are shown and
			// cancelled independently.
			_nm.notify(1, notification);
	}

	public static void initWNotificationMgr(Context context,
			String curr_city, String des) {

		// Unlike initNotificationMgr, this rebuilds the weather notification on every call,
		// replacing the previous city and text.
		wearnMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		wearnNotification = new Notification(R.drawable.alert_dialog_icon,
				context.getString(R.string.alert_notification_weather),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, WeatherApp.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		wearnNotification.flags = Notification.FLAG_AUTO_CANCEL;
		wearnNotification.defaults |= Notification.DEFAULT_SOUND;
		wearnNotification.defaults |= Notification.DEFAULT_VIBRATE;
		wearnPending = PendingIntent.getActivity(
				context, 0, notificationIntent, 0);
		final RemoteViews wearnView = new RemoteViews(context.getPackageName(), R.layout.wearn_layout);
		wearnView.setTextViewText(R.id.now_cityname, curr_city);// 城市名称
		wearnView.setTextViewText(R.id.wearn_text, des);// 天气说明
		String time = is12Hour() ? "04:30 PM" : "16:30";//通知时间
		wearnView.setTextViewText(R.id.time, time);//通知时间

		wearnNotification.contentView = wearnView;
		wearnNotification.contentIntent = wearnPending;
	}

	public static NotificationManager getWNotificationMgr() {
		return wearnMgr;
	}

	/**
	 * initWNotificationMgr must have run first, because wearnMgr stays null until then.
	 */
	public static void showWNotification() {

			wearnMgr.notify(2, wearnNotification);

	}

	public static void hideWNotification() {

			if (wearnMgr != null)
				wearnMgr.cancel(2);// Cancel the persistent notification.

	}

	public static void hideNotification() {

		if (_nm != null)
			_nm.cancel(1); // Cancel the persistent notification.

	}

	public static boolean isTop(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the two most recent tasks are fetched. isTop looks at the first one only, so it is
		// true just when this package owns the foreground activity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);

		if (tasks != null && !tasks.isEmpty()) {
			// The package name is written out here and in isRunning. Renaming the package makes
			// both return false.
			return "com.pellanex.goweather".equals(tasks.get(0).topActivity
					.getPackageName());
		}
		return false;
	}

	
	public static boolean isRunning(Context context) {
		boolean flag = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);

		if (tasks != null && !tasks.isEmpty()) {
			// True if this package is the top activity of either fetched task.
			for (int i = 0; i < tasks.size(); i++) {
				if ("com.pellanex.goweather".equals(tasks.get(i).topActivity
						.getPackageName())) {
					flag = true;
				}
			}
			return flag;
		}
		return false;
	}

	public static void closeAlert() {

		// Any exception from isShowing or cancel is ignored, so closing never throws.
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void showSelectAlert(final Context context,
			String[] cityNames) {

		if (context != null) {
			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			// Reset to match preselected item 0, so pressing OK without touching the list
			// broadcasts 0.
			index = 0;
			// Not cancelable, so OK is the only way out, and it always broadcasts
			// "theSelectedCityIndex" with extra "index".
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.select_city_summary)
					.setCancelable(false)
					.setSingleChoiceItems(cityNames, 0,
							new DialogInterface.OnClickListener() {

								
								public void onClick(DialogInterface dialog,
										int which) {
									index = which;
								}

							})
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent("theSelectedCityIndex");
									i.putExtra("index", index);
									context.sendBroadcast(i);
								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();	
		}
	}

	private static int index = 0;

	public static void showToAddCityActS(final Context context, final int hasCity) {

		if (context != null) {
			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			loadCityList(context);

			// hasCity picks the message: 0 gives locex, 1 gives netwex, any other value the plain
			// summary. showToAddCityActD uses the same mapping.
			alertDialog = new AlertDialog.Builder(context).setTitle(
					R.string.addcity_title_label).setMessage(
					hasCity == 0 ? R.string.add_city_summary_locex
					: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
					.setCancelable(false).setPositiveButton(
							R.string.button_ok,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
									// The city count is read again when OK is pressed. Chinese
									// locales open AddChinaCityActivity, others AddCityActivity.
									if (hasCity > 1 && getCityCount() <= 0) {
										Intent keepi = new Intent(context,
										isChineseLocale(context) ? AddChinaCityActivity.class: AddCityActivity.class);
										context.startActivity(keepi);
									}
								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	public static void showToAddCityActD(final Context context,
			final int hasCity) {

		if (context != null) {
			loadCityList(context);

			try {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			} catch (Exception e) {
			}

			// With cities present, OK only closes the dialog. Without cities, OK may open the
			// add-city screen and Cancel only closes.
			if (getCityCount() > 0) {
				alertDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.addcity_title_label)
						.setMessage(
								hasCity == 0 ? R.string.add_city_summary_locex
								: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
						.setCancelable(true)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			} else {
				alertDialog = new AlertDialog.Builder(context).setTitle(
						R.string.addcity_title_label).setMessage(
						hasCity == 0 ? R.string.add_city_summary_locex
						: hasCity == 1 ? R.string.add_city_summary_netwex : R.string.add_city_summary)
						.setCancelable(true)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										if (hasCity > 1) {
											if (getCityCount() > 0) {
											} else {
												Intent keepi = new Intent(context,
												isChineseLocale(context) ? AddChinaCityActivity.class: AddCityActivity.class);
												context.startActivity(keepi);
											}
										}
									}
								})
						.setNegativeButton(
								R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			}

			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

		}

	}

	public static boolean gpsIsEnabled(Context context) {

		boolean gpsEnabled = false;

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Any exception is printed and reported as disabled.
		try {
			gpsEnabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return gpsEnabled;
	}

	public static boolean networkIsEnabled(Context context) {

		boolean networkEnabled = false;

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			networkEnabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return networkEnabled;
	}
	
	public static boolean checkNetwork(Context context){
		boolean networkEnable=true;
		// A null context is reported as connected. Only a missing or unconnected active network
		// gives false.
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = cm.getActiveNetworkInfo();
		    if (info== null||!info.isConnected()) {// 当前网络未连接
		    	networkEnable=false;
		    }
		}
		return networkEnable;
	}
	
	/**
	 * Test helper. When test is true it overwrites the given location's coordinates in place.
	 */
	public void run_test(Context context,boolean test,Location location) {

		// Seeds from the first real location while both stored values are 0.0, so a fix at exactly
		// 0,0 would be seeded again.
		if (lot_random == 0.0 && lat_random == 0) {
			lot_random = location.getLongitude();
			lat_random = location.getLatitude();
		}

		if (test) {
			location.setLongitude(lot_random);
			location.setLatitude(lat_random);
			if (time >= 10) {
				time = 0;
				// The index range is 0..48 for Chinese locales and 0..198 otherwise, so longitude
				// and latitude need at least 49 and 199 entries.
				int index = new Random().nextInt( isChineseLocale(context) ? 49 : 199);
				lot_random = longitude[index];
				lat_random = latitude[index];
				if (new Random().nextInt(3) == 0) {
					double d1 = (((new Random().nextInt(10)) / 10));
					double x = (new Random().nextInt(1)) == 0 ? 1 : -1;
					lot_random += (d1 * x);
					double d2 = ((((new Random().nextInt(10)) / 10))
							* ((new Random().nextInt(1)) == 0 ? 1 : -1));
					lat_random += (d2);
				}

				// About one pick in nine is replaced by a fixed coordinate pair.
				if (new Random().nextInt(9) == 0) {
					lot_random = 118.102;
					lat_random = 39.941;
				}
			}
		}
	}
	
	/**
	 * 由语言决定配置文件名称
	 */
	public static String getLctFileNameStr(Context context){
		return (isChineseLocale(context) ? "mylocation" : "mylocation_en");
	}
	
	public static String resolveCity(Context context,String city){
		if(city==null){
			return null;
		}else if (city.endsWith(getString(context,R.string.shi)) && city.length() > 2) {
			city=city.substring(0,city.length()- 1);
		} else if (city.endsWith(getString(context,R.string.diqu))) {
			city=city.substring(0,city.length()- 2);
		} else if (city.endsWith(getString(context,R.string.zizhizhou))) {
			// Listed prefixes map to their own resource string. Any other name keeps only its
			// first two characters.
			if(city.startsWith(getString(context,R.string.qiandongnan))){
				city=getString(context,R.string.qiandongnan);
			}else if(city.startsWith(getString(context,R.string.qianxinan))) {
				city=getString(context,R.string.qianxinan);
			}else if(city.startsWith(getString(context,R.string.xsbn))) {
				city=getString(context,R.string.xsbn);
			}else if(city.startsWith(getString(context,R.string.betl))) {
				city=getString(context,R.string.betl);
			}else if(city.startsWith(getString(context,R.string.bygl))) {
				city=getString(context,R.string.bygl);
			}else if(city.startsWith(getString(context,R.string.kzls))) {
				city=getString(context,R.string.kzls);
			}else {
				city=city.substring(0,2);
			}
		} else if (city.endsWith(getString(context,R.string.meng)) && city.length() > 3) {
			city=city.substring(0,city.length() - 1);
		}
		return city;
	}


	public static String resolveArea(Context context,String area){
		if(area==null){
			return null;
		}else if (area.endsWith(getString(context,R.string.zizhixian))) {
			// Same pattern for zizhixian: known prefixes map to a fixed name, and other names keep
			// their first two characters.
			if(area.startsWith(getString(context,R.string.zhangjiachuan))){
				area=getString(context,R.string.zhangjiachuan);
			}else if (area.startsWith(getString(context,R.string.jishishan))) {
				area=getString(context,R.string.jishishan);
			}else if (area.startsWith(getString(context,R.string.akesai))) {
				area=getString(context,R.string.akesai);
			}else if (area.startsWith(getString(context,R.string.balikun))) {
				area=getString(context,R.string.balikun);
			}else if (area.startsWith(getString(context,R.string.kalaqin))) {
				area=getString(context,R.string.kalaqin);
			}else if  (area.startsWith(getString(context,R.string.debt))) {
				area=getString(context,R.string.debt);
			}else if  (area.startsWith(getString(context,R.string.cbce))) {
				area=getString(context,R.string.cbce);
			}else if  (area.startsWith(getString(context,R.string.tskeg))) {
				area=getString(context,R.string.tskeg);
			}else if  (area.startsWith(getString(context,R.string.hbkse))) {
				area=getString(context,R.string.hbkse);
			}else if  (area.startsWith(getString(context,R.string.qgels))) {
				area=getString(context,R.string.qgels);
			}else{
				area=area.substring(0,2);
			}
		} else if((area.endsWith(getString(context,R.string.xinqu))||area.endsWith(getString(context,R.string.kuangqu))
				||area.endsWith(getString(context,R.string.tequ))||area.endsWith(getString(context,R.string.kouqu))) && area.length() > 3){
			area=area.substring(0,area.length() - 2);
		}else if((area.endsWith(getString(context,R.string.shi))||area.endsWith(getString(context,R.string.qu))
				||area.endsWith(getString(context,R.string.xian)))&& area.length() > 2){
			area=area.substring(0,area.length() - 1);
		}else if (area.endsWith(getString(context,R.string.qi))) {
			// For dehmma, elunchun and ewenke the returned resource differs from the matched
			// prefix, while mldw maps to itself. Other names drop one character.
			if(area.startsWith(getString(context,R.string.dehmma))){
				area=getString(context,R.string.damaoqi);
			}else if(area.startsWith(getString(context,R.string.mldw))){
				area=getString(context,R.string.mldw);
			}else if(area.startsWith(getString(context,R.string.elunchun))){
				area=getString(context,R.string.elcq);
			}else if(area.startsWith(getString(context,R.string.ewenke))){
				area=getString(context,R.string.ewkq);
			}else{
				area=area.substring(0,area.length() - 1);
			}
		}
		return area;
	}
	
	public static String resolveAddress(String pro,String city,String address){
		String homeCity=null;
		// Any null argument gives null.
		if(pro==null||city==null||address==null){
			return homeCity;
		}else if(pro.equalsIgnoreCase(city)){//直辖市取区一级
			homeCity=address.replace(city, "");
		}else{
			homeCity=address.replace(pro+city, "");
		}
		// These district names resolve to the city itself rather than to the district.
		if(homeCity.contains("长宁")&&city.contains("上海")){//长宁在直辖市
			homeCity="上海";
		}else if(homeCity.contains("平江")&&city.contains("苏州")){
			homeCity="苏州";
		}else if(homeCity.contains("白云")&&city.contains("广州")){
			homeCity="广州";
		}
		return homeCity;
	}
	
	public static String toFullName(String statabbr) {
		// Only "USA" is expanded. Any other value, including null, is returned unchanged.
		if ("USA".equals(statabbr)) {
			return "United States";
		}
		return statabbr;
	}
}
