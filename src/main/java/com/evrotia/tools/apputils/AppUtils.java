/*
 * Static helpers built on Android's PackageManager, ActivityManager, NotificationManager and
 * Context.startActivity: they check what is installed or running, open other apps, store pages,
 * settings and system screens, post notifications and read version data. The class holds no
 * mutable state, and its only fields are constants. Most launch helpers build an Intent, set
 * FLAG_ACTIVITY_NEW_TASK when the caller may not be an Activity, and catch start failures so they
 * log instead of throwing. uninstallApp and uninstallPackage call startActivity without a catch.
 * startPic chains getActivities, findAndLaunchActivity and launchActivity, and
 * gotoBrowserIfFailtoMarket chains gotoMarketForAPK into gotoBrowser.
 */
package com.evrotia.tools.apputils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
	
	private final static String LOG_TAG = "AppUtils";
	/**
	 * Passed as the maxNum limit to getRunningServices, so isServiceRunning only looks at the
	 * first 30 services the system reports.
	 */
	private final static int ONT_TIME_COUNT = 30;
	
	
	/**
	 * @param context
	 * @param packageName
	 * @return whether the application exists 
	 */
	public static boolean isAppExist(Context context, final String packageName) {
		// Asking for a context of the package is the existence test: createPackageContext throws
		// NameNotFoundException when the package is not installed, and every other exception is
		// also treated as not installed.
		boolean exist = false;
		try {
			context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			exist = true;
		} catch (PackageManager.NameNotFoundException e) {
			exist = false;
		} catch (Exception e) {
			exist = false;
		}
		return exist;
	}
	
	/**
	 * 判断系统中是否有安装了该intent
	 * */
	public static boolean isAppExist(Context context, Intent intent){
		// Any exception from the query leaves packages null, so the result is true only when at
		// least one activity resolves the intent.
		boolean flag = false;
		List<ResolveInfo> packages = null;
		try {
			packages = context.getPackageManager()
			.queryIntentActivities(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(packages != null && packages.size() > 0)
			flag = true;
		
		return flag;
	}
	
	
	public static void safeStartActivity(Context context, Intent intent) {
		// Only ActivityNotFoundException is caught, so other start failures such as a
		// SecurityException still reach the caller.
		if(context == null || intent == null) return ;
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(LOG_TAG, "saveStartActivity err " + e.getMessage());
		}
	}
	
	
	public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		// A null activity makes this a no-op, and a failed resolve is only logged, so the caller
		// gets no result callback in either case.
		if (activity != null) {
			try {
				activity.startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
				Log.d(LOG_TAG, "safeStartActivityForResult err " + e.getMessage());
			}
		}
	}
	
	/**
	 * @param ctx
	 * @param packageName
	 * @return 
	 */
	public static PackageInfo getAppPackageInfo(Context ctx, final String packageName) {
		// Returns null when the package is missing or the lookup fails, so callers must
		// null-check.
		PackageInfo packageInfo = null;
		try {
			PackageManager manager = ctx.getPackageManager();
			packageInfo = manager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	public static List<ResolveInfo> findActivitiesForPackage(Context ctx, String packageName) {
	    final PackageManager packageManager = ctx.getPackageManager();

	    // Restricting a MAIN/LAUNCHER query to one package returns that app's launcher entry
	    // points, or an empty list when it has none.
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    mainIntent.setPackage(packageName);

	    final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
	    return apps;
	}
	
	/**
	 * @param ctx
	 * @return whether google play exists
	 */
	public static boolean isMarketExist(Context ctx) {
		return isAppExist(ctx, "com.android.vending");
	}
	
	/**
	 * @param context
	 * @param pkg
	 * @param cls
	 * @return whether is the service running
	 */
	public static boolean isServiceRunning(Context context, final String pkg, final String cls) {
	    final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    return isServiceRunning(activityManager, pkg, cls);
	}
	
	
	
	
	/**
	 * @param activityManager
	 * @param pkg
	 * @param cls
	 * @return whether is the service running
	 */
	public static boolean isServiceRunning(ActivityManager activityManager, final String pkg, final String cls) {
		// ls may be null, so totalNum falls back to 0 and the loop is skipped, giving false.
		final List<ActivityManager.RunningServiceInfo> ls = activityManager.getRunningServices(ONT_TIME_COUNT);
		final int totalNum = ls == null ? 0 : ls.size();	  
	    for (int index = 0; index < totalNum; index++) {
	        final ActivityManager.RunningServiceInfo info = ls.get(index);
	        if (info != null && info.service != null) {
	            final String cpkg = info.service.getPackageName();
	            final String ccls = info.service.getClassName();
	            // Both checks are substring matches, not equality: pkg "com.foo" with cls "Sync"
	            // matches a running service com.foo.app/com.foo.app.SyncService.
	            if (cpkg != null && cpkg.contains(pkg) 
	            		&& ccls != null && ccls.contains(cls)) {
	                Log.i("Notification", "package = " + info.service.getPackageName() + " class = " + info.service.getClassName());
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	
	/**
	 * @param context
	 * @param intent
	 * @param drawId  the icon of notification
	 * @param tickerText
	 * @param title
	 * @param text     
	 * @param notificationId
	 */
	public static void sendNotification(Context context, Intent intent, int drawId, CharSequence tickerText, CharSequence title, CharSequence text, int notificationId) {
		try {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			// FLAG_AUTO_CANCEL below makes the system remove this notification when the user taps
			// it and the PendingIntent fires.
			Notification notification = new Notification(drawId, tickerText, System.currentTimeMillis());
			notification.setLatestEventInfo(context, title, text, pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(notificationId, notification);		
		} catch(Exception e){
			Log.i("AppUtils", "start notification error id = " + notificationId);
		}		
	}
	
	
	public static void sendNotificationDisplaySeconds(Context context, int drawId, CharSequence tickerText, int notificationId) {
		// Posts with an empty intent and null title and text, then cancels the same id at once, so
		// the entry does not stay in the notification list; the cancel has to come after the
		// notify for the id to exist.
		sendNotification(context, new Intent(), drawId, tickerText, null, null, notificationId);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}
	
	/**
	 * @param context
	 * @param uri
	 * @return  whether open TOMARKET successfully
	 */
	
	public static boolean gotoMarketForAPK(Context context, String uri) {
		// Starts as true and turns false only when starting the store activity throws.
		boolean result = true;		
		try {
			gotoMarketThrowException(context, uri);
		} catch (ActivityNotFoundException e) {
			Log.i("AppUtils", "gotoMarketForAPK error, uri = " + uri);
			result = false;
		} catch (Exception e) {
			Log.i("AppUtils", "gotoMarketForAPK error, uri = " + uri);
			result = false;
		}	
		return result;
	}
	
	public static void gotoMarketThrowException(Context context, String uri) throws ActivityNotFoundException{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pinning the intent to the com.android.vending package means that, when that package is
		// missing, no other app can take the URI and startActivity throws
		// ActivityNotFoundException.
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void gotoBrowserIfFailtoMarket(Context context,
			String marketUri, String operaUri) {
		// The browser URI is opened only when the store launch fails, for example when the store
		// package is not installed.
		if (!AppUtils.gotoMarketForAPK(context, marketUri)) {
			AppUtils.gotoBrowser(context, operaUri);
		}
	}
	
	public static boolean gotoBrowser(Context context, String uri) {
		// Returns true only when startActivity returned without throwing, meaning some app
		// accepted the VIEW intent.
		boolean result = false;
		Uri url = Uri.parse(uri);
		if (null != url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);	
				result = true;
			} catch (ActivityNotFoundException e) {
				Log.i("AppUtils", "gotoBrowser error, uri = " + uri);
				result = false;
			} catch (Exception e) {
				Log.i("AppUtils", "gotoBrowser error, uri = " + uri);
				result = false;
			}			
		}
		
		return result;
	}
	
	
	public static List<ResolveInfo> getLauncherApps(Context context) {
		// Stays null if the query throws, including OutOfMemoryError, so callers must handle a
		// null list as well as an empty one.
		List<ResolveInfo> apps = null;

		final PackageManager packageManager = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		try {
			apps = packageManager.queryIntentActivities(mainIntent, 0);
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return apps;
	}
	
	/**
	 * Uninstall application
	 *
	 * @param context
	 */
	public static void uninstallApp(Context context, Uri uri) {
		// ACTION_DELETE with a package: URI opens the system uninstall prompt instead of removing
		// the app directly; exceptions from startActivity propagate to the caller.
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
	
	public static void uninstallPackage(Context context, String pkg) {
		// For pkg "com.foo.app" the URI is "package:com.foo.app".
		Uri uri = Uri.parse("package:" + pkg);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
	
	public static String getDefaultLauncherPackage(Context context) {
		
		PackageManager pm = context.getPackageManager();
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> activities = new ArrayList<ComponentName>();
		
		// Fills activities with the components the user picked as defaults; passing null as the
		// package name asks for preferences of all packages.
		pm.getPreferredActivities(filters, activities, null);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Among home-screen activities, the first whose package also appears among the preferred
		// components is returned. If the user never chose a default home, nothing matches and the
		// result is null.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		int count = list.size();
		int activityCount = activities.size();
		for (int i = 0; i < count; ++i) {
			ResolveInfo info = list.get(i);
			if(info == null)
				continue;
			String packageName = info.activityInfo.packageName;
			if(packageName == null)
				continue;
			
			for (int j = 0; j < activityCount; j++) {
				ComponentName activity = activities.get(j);
				if(activity == null)
					continue;
				if (packageName.equals(activity.getPackageName())) {
					return packageName;
				}
			}
		}

		return null;
	}
	
	
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();  

		final int apiLevel = Build.VERSION.SDK_INT;  
		// API level 9 and above use the public application-details settings action with a package:
		// URI; older levels open the settings class directly and pass the package as an extra,
		// named "pkg" on level 8 and the longer key below it.
		if (apiLevel >= 9) {
		    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		    Uri uri = Uri.fromParts("package", packageName, null);   
		    intent.setData(uri);
		} else {
		    final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
		    intent.putExtra(appPkgName, packageName);  
		}
		
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	public static String getPackage(Intent intent) {
		if(intent != null){
			// Only explicit intents carry a component, so an implicit intent yields null.
			ComponentName cn = intent.getComponent();
			if(cn != null)
				return cn.getPackageName();			
		}
		return null;
	}

	/**
	 * 关闭应用名称与 runninapp 相同的正在运行的应用
	 *
	 * @param context
	 * @param runninapp 应用名称（去掉 "com.android." 前缀后比较）
	 */
	public static void terminateApp(Context context, String runninapp) {
		PackageManager pm = context.getPackageManager();
		ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = actvityManager.getRunningAppProcesses();
		// Each process is checked by the first package in its pkgList. A label lookup that fails
		// for one process is caught so the loop continues with the next.
		for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
			String pkgList[] = appProcInfo.pkgList;
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkgList[0], 0);
				// The label, not the package name, is compared after removing "com.android.", so a
				// label "com.android.Browser" would match runninapp "Browser".
				String label = pm.getApplicationLabel(info).toString().replace("com.android.", "");
				if (label.equals(runninapp)) {
					actvityManager.restartPackage(pkgList[0]);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getVersionCodeByPkgName(Context context, String pkgName) {
		// Returns 0 for a null name or a package that is not installed.
		if(pkgName != null){
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(pkgName, 0);
				return pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();				
			}
		}
		
		return 0;
	}
	
	public static final void startDial(Context context) {

		PackageManager pm = context.getPackageManager();
		Intent dial = new Intent(Intent.ACTION_DIAL);
		List<ResolveInfo> infos = pm.queryIntentActivities(dial, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_INTENT_FILTERS);
		
		boolean hasDial = false;
		// When no activity answers ACTION_DIAL, the intent is rewritten to VIEW a bare tel: URI as
		// a fallback before starting.
		if (infos != null && infos.size() != 0) {
			hasDial = true;
		}

		if (!hasDial) {
			dial.setAction(Intent.ACTION_VIEW);
			dial.setData(Uri.parse("tel:"));
		}
		
		if(infos != null){
			infos.clear();
		}
		
		dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(dial);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final void startSMS(Context context) {
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// If no activity handles the first MIME type, the same intent is retried with a second
		// type; a failure on the retry is only printed.
		intent.setType("vnd.android.cursor.dir/mms");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
			intent.setType("vnd.android-dir/mms-sms");
			try{
				context.startActivity(intent);
			}catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	
	}
	
	
	public static final void startPic(Context context) {
		List<ResolveInfo> list = getActivities(context);
		boolean  find = false;
		// An exception while launching leaves find false, so a failed gallery launch still falls
		// through to the album search.
		try {
		find = findAndLaunchActivity(list, ".gallery", context);
			
	    }
	    catch (Exception e) {
	     e.printStackTrace();
	    }
		
		if(find){
			return;
		}
		
		try 
	    {
	      find = findAndLaunchActivity(list, ".album", context);
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	private static final List<ResolveInfo> getActivities(Context ctx)
	  {
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    return ctx.getPackageManager().queryIntentActivities(intent, 0);
	  }
	  
	  private static final boolean findAndLaunchActivity(List<ResolveInfo> allMatches, String className, Context context)
	  {
	    if ( (allMatches != null) && (className != null ))
	    {
	      // Matching is a case-insensitive substring test on the activity class name, and the
	      // first match in list order is launched; for example ".gallery" matches
	      // com.android.gallery3d.app.Gallery.
	      className = className.toLowerCase();
	      int numActivities = allMatches.size();
	      for (int i = 0; i < numActivities; i++) {
	        Object thisItem = allMatches.get(i);
	        if ((thisItem instanceof ResolveInfo)) {
	          ResolveInfo ri = (ResolveInfo)thisItem;
	          if ((ri.activityInfo.name != null ) && (ri.activityInfo.name.toLowerCase().indexOf(className) > -1)) {
	            launchActivity(ri.activityInfo.packageName, ri.activityInfo.name, null, context);
	            return true;
	          }
	        }
	      }
	    }
	    return false;
	  }
	  
	  private static final void launchActivity(String packageName, String activityName, Uri uri, Context context)
	  {
	      // The explicit class name picks the target activity; uri is null for every caller here,
	      // so no data is attached. NEW_TASK is needed because context may not be an Activity.
	      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	      intent.setClassName(packageName, activityName);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      context.startActivity(intent);
	  }
	  
	  public final static void startMusic(Context context){
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  // Opens a viewer for the internal audio collection; any failure to start is only
		  // printed.
		  intent.setDataAndType(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "audio/mp3");
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();	
			}
	  }
	  
	  
	  public static String getVersionCode(Context context) {
			// Returns "unknown" when the lookup throws; otherwise the integer versionCode is
			// turned into text, for example 12 becomes "12".
			String versionCode = "unknown";
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					versionCode = packageInfo.versionCode + "";
				}
			} catch (Exception e) {
			}
			return versionCode;
		}
		
		public static String getVersionName(Context context) {
			String versionName = "unknown";
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					// Concatenating with an empty string turns a null versionName into the text
					// "null" instead of returning null.
					versionName = packageInfo.versionName + "";
				}
			} catch (Exception e) {
			}
			return versionName;
		}
		
		public static void doVibrator(Context context) {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off and on times in milliseconds: wait 50 ms, then vibrate 50
			// ms. A repeat index of -1 plays it once.
			vib.vibrate(new long[] { 50, 50 }, -1);
		}
		
		public static boolean isNumeric(String str) {
			// matches() must cover the whole string with digits only, so "123" gives true, "12a"
			// false, and the empty string true because the star allows zero digits.
			Pattern pattern = Pattern.compile("[0-9]*"); 
			return pattern.matcher(str).matches(); 
		} 
	  
}
