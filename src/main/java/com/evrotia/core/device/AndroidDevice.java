/*
 * Collects device facts through static helpers: build strings, a random user id kept in shared
 * preferences, screen sizes and density conversions, storage capacity, network info, telephony and
 * broadcast listener registration, and a best-effort location fix. Apart from getMetrics, the
 * screen helpers read fresh DisplayMetrics, take the shorter side as metrics_x and branch on dpi =
 * 160 × density, treating a 320-pixel short side at 120 or 240 dpi as a scaled case;
 * isMetricsScalar tests for that case and getDocorHeight relies on it. Register helpers only
 * register; callers must later call unListenChanged or unRegistStateChanged themselves.
 */
package com.evrotia.core.device;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Final with only static members, so callers use it without making an instance.
 */
public final class AndroidDevice {

	public static final String PLATVERSION = android.os.Build.VERSION.RELEASE;
	/**
	 * Holds the device model name, not the per-install id produced by getUserId.
	 */
	public static final String UID = android.os.Build.MODEL;
	
	public static final String getSDKVer() {
		// Returns the raw SDK string; getSDKVersionNumber parses the same value.
		return android.os.Build.VERSION.SDK;		
	}
	
	/**
	 * Parses the SDK string, so "8" gives 8; a value that is not an integer gives 0 rather than
	 * throwing.
	 */
	public static int getSDKVersionNumber(){
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;		
	}
	
	/**
	 * Generates an id on the first call and stores it under "UserId" in "persion_data", so later
	 * calls return the same id. If commit throws, the trace is printed and the fresh id is still
	 * returned for this call.
	 */
	public static final String getUserId(Context context){
		SharedPreferences settings = context.getSharedPreferences("persion_data", 0);
		String id = settings.getString("UserId", null);
		if(id == null){
			id = getRandomUserId();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("UserId", id);
			try {
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return id;
	}
	
    /**
     * Joins the current millisecond time and a random int as decimal text, then hashes it, so the
     * id is 16 uppercase hex characters.
     */
    private static String getRandomUserId() {
        long time = System.currentTimeMillis();
        int head = new Random().nextInt();
        String temp = time + "" + head;
        String comple = getMD5Str(temp);
        return comple;
    }
    /**
     * Hex-encodes the 16-byte MD5 digest of the UTF-8 bytes into 32 characters, then keeps only
     * the middle 16.
     */
    private static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Pads single-digit bytes, so 0x0A becomes "0a" and every byte adds exactly two
            // characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        // Keeps characters 8 through 23 of the 32, which is bytes 4 to 11 of the digest,
        // uppercased.
        String id = md5StrBuff.substring(8, 24).toString().toUpperCase(); 

        return id;
    }	
	
    /**
     * Both fields stay 0 when no fix is found, so callers see (0, 0) in that case.
     */
    public static class GPS {
    	public double latitude = 0;
    	public double longitude = 0;
    }
    
    /**
     * Immutable pair of pixel sizes, set once in the constructor.
     */
    public static class ScreenMetrics{
    	private int mMetricsX;
    	private int mMetricsY;
    	public ScreenMetrics(int x, int y){
    		mMetricsX = x;
    		mMetricsY = y;
    	}
    	public int getMetricsX(){
    		return mMetricsX;
    	}

    	public int getMetricsY(){
    		return mMetricsY;
    	}    	
    }

	/**
	 * Scales the raw pixel sizes by density, so width 480 at density 1.5 is returned as 720; width
	 * and height keep the display's current orientation.
	 */
	public final static ScreenMetrics getMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Service.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		int w = (int) (displayMetrics.widthPixels * displayMetrics.density);		
		int h = (int) (displayMetrics.heightPixels * displayMetrics.density);		
		return new ScreenMetrics(w, h);
	}

	public final static ScreenMetrics getPhysicalMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int metrics_x = 0;
		int metrics_y = 0;
		
		// The shorter side goes to x and the longer to y, so an 800×480 landscape display gives
		// x=480, y=800 whatever the rotation.
		if(displayMetrics.widthPixels > displayMetrics.heightPixels){
			metrics_x = displayMetrics.heightPixels;
		} else {
			metrics_x = displayMetrics.widthPixels;
		}

		if(displayMetrics.widthPixels < displayMetrics.heightPixels){
			metrics_y = displayMetrics.heightPixels;
		} else {
			metrics_y = displayMetrics.widthPixels;
		}

		// Only exact buckets 120, 160 and 240 are handled; any other density, such as 2.0 (dpi
		// 320), falls through to the unscaled sizes.
		int dpi = (int)(160 * displayMetrics.density);
		switch(dpi) {
            case 120:
            	// At density 0.75 a 320×480 reading becomes ceil(239.9)=240 by ceil(359.9)=360;
            	// the -0.1 stops float noise just above a whole number from rounding up.
            	if(metrics_x == 320)
            		return new ScreenMetrics((int) Math.ceil(metrics_x*displayMetrics.density - 0.1), (int) Math.ceil(metrics_y*displayMetrics.density - 0.1));
            	else if(metrics_x == 240)
            		return new ScreenMetrics(metrics_x, metrics_y);
            break;
            case 240:
                // At density 1.5 a 320×480 reading becomes ceil(479.9)=480 by ceil(719.9)=720.
                if(metrics_x == 320)
            		return new ScreenMetrics((int) Math.ceil(metrics_x*displayMetrics.density - 0.1), (int) Math.ceil(metrics_y*displayMetrics.density - 0.1));
                else if(metrics_x == 480)
                	return new ScreenMetrics(metrics_x, metrics_y);
            break;
            case 160:
                if(metrics_x == 320)
            		return new ScreenMetrics(metrics_x, metrics_y);
            break;
		}
		
		return new ScreenMetrics(metrics_x, metrics_y);
	}
	
	/**
	 * Divides by density only in the scaled case (short side 320 at dpi 120 or 240); elsewhere the
	 * input is returned unchanged. At density 0.75, 10 gives ceil(13.23)=14; at 1.5, 30 gives 20.
	 */
	public final static int getPixFromDip(int dip, Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Service.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		int metrics_x = 0;
		
		if(displayMetrics.widthPixels > displayMetrics.heightPixels){
			metrics_x = displayMetrics.heightPixels;
		} else {
			metrics_x = displayMetrics.widthPixels;
		}
		
		int dpi = (int)(160 * displayMetrics.density);
		int pixel = dip;
		switch(dpi) {
			case 120:
				if(metrics_x == 320)
					pixel = (int) Math.ceil(dip/displayMetrics.density - 0.1);
			break;
			case 160:
				pixel = dip;
			break;
			case 240:
				if(metrics_x == 320)
					pixel = (int) Math.ceil(dip/displayMetrics.density - 0.1);
			break;
		}
		
		return pixel;
	}
	
	/**
	 * Multiplies by density only when the short side is not 320 at dpi 120 or 240, the opposite
	 * condition to getPixFromDip. At density 1.5 with short side 480, 20 gives ceil(29.9)=30.
	 */
	public final static int getDipFromPix(int pix, Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Service.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		int metrics_x = 0;
		
		if(displayMetrics.widthPixels > displayMetrics.heightPixels){
			metrics_x = displayMetrics.heightPixels;
		} else {
			metrics_x = displayMetrics.widthPixels;
		}
		
		int dpi = (int)(160 * displayMetrics.density);
		int dip = pix;
		switch(dpi) {
			case 120:
				if(metrics_x != 320)
					dip = (int) Math.ceil(pix*displayMetrics.density - 0.1);
			break;
			case 160:
				dip = pix;
			break;
			case 240:
				if(metrics_x != 320)
					dip = (int) Math.ceil(pix*displayMetrics.density - 0.1);
			break;
		}
		
		return dip;
	}	
	
	/**
	 * Keeps 25 when isMetricsScalar is true; otherwise scales it by density, so 1.5 gives
	 * ceil(37.5)=38 and 1.0 gives 25.
	 */
	public final static int getDocorHeight(Context context) {
		int docorHeigth = 25;
		if(!isMetricsScalar(context)) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			docorHeigth = (int) Math.ceil(25*displayMetrics.density);			
		}
		return docorHeigth;
	}
	
	/**
	 * True only for a 320-pixel short side at dpi 120 or 240, the same case the conversion helpers
	 * treat as scaled.
	 */
	public final static boolean isMetricsScalar(Context context) {
		boolean isScalar = false;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	
		int metrics_x = 0;
		
		if(displayMetrics.widthPixels > displayMetrics.heightPixels){
			metrics_x = displayMetrics.heightPixels;
		} else {
			metrics_x = displayMetrics.widthPixels;
		}
		
		int dpi = (int)(160 * displayMetrics.density);
		switch(dpi) {
			case 120:
				if(metrics_x == 320)
					isScalar = true;
			break;
			case 160:
			break;
			case 240:
				if(metrics_x == 320)
					isScalar = true;
			break;
		}
		return isScalar;
	}
		
	/**
	 * Measures the partition holding the system root directory, not external storage.
	 */
	public final static long getMemoryTotalSize(Context context) {
		File path = Environment.getRootDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long blockCount = statfs.getBlockCount();
		// Multiplying as long avoids int overflow: 4096-byte blocks times 1,000,000 blocks is
		// 4,096,000,000 bytes.
		long total = blocSize * blockCount;
		return total;
	}
	public final static long getMemoryAvailable(Context context) {
		File path = Environment.getRootDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long availableBlocks = statfs.getAvailableBlocks();
		long total = blocSize * availableBlocks;
		return total;
	}
	
	/**
	 * Returns 0 when no external storage path is available.
	 */
	public final static long getSDCardTotalSize() {
		long total = 0;
		String path = getExternalStoragePath();
		if (path == null) {
			return total;
		}
		StatFs statfs = new StatFs(path);
		long blocSize = statfs.getBlockSize();
		long blockCount = statfs.getBlockCount();
		total = blocSize * blockCount;
		return total;
	}
	
	/**
	 * Counts only blocks available to the app, so the result is free space, not used space.
	 */
	public final static long getSDCardCurSize() {
		long total = 0;
		String path = getExternalStoragePath();
		if (path == null) {
			return total;
		}
		StatFs statfs = new StatFs(path);
		long blocSize = statfs.getBlockSize();
		long availableBlocks = statfs.getAvailableBlocks();
		total = blocSize * availableBlocks;
		return total;
	}
	
	/**
	 * Null unless storage is mounted read-write or read-only; both SD card size helpers rely on
	 * this null to return 0.
	 */
	public final static String getExternalStoragePath() {
		String sdDir = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		return sdDir;
	}	
		
	/**
	 * Looks up info for the given connection type, which may not be the currently active network.
	 */
	public final static NetworkInfo getActiveNetStateInfo(Context context, int type) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getNetworkInfo(type);
	}
		
	public final static void listenSignalChanged(Context context, PhoneStateListener phoneStateListener) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public final static void listenCallStateChanged(Context context, PhoneStateListener phoneStateListener) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers for call state; unListenChanged with the same listener stops it.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public final static void listenLocationChanged(Context context, PhoneStateListener phoneStateListener) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers for cell location changes on the same listener mechanism as call state.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
	}
	
	public final static void unListenChanged(Context context, PhoneStateListener phoneStateListener) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops every event this listener was registered for.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the last battery state
	 * right after registering.
	 */
	public final static void registBatteryChanged(Context context, BroadcastReceiver broadcastReceiver){
		IntentFilter intenFilter = new IntentFilter(
				"android.intent.action.BATTERY_CHANGED");
		context.registerReceiver(broadcastReceiver, intenFilter);
	}
	
	/**
	 * Registers one receiver twice; a single unregisterReceiver call removes both registrations.
	 */
	public final static void registScreenChanged(Context context, BroadcastReceiver broadcastReceiver) {
		IntentFilter intentFilterScreenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(broadcastReceiver, intentFilterScreenOff);
		IntentFilter intentFilterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(broadcastReceiver, intentFilterScreenOn);
	}
	
	public final static void registSearchChanged(Context context, BroadcastReceiver broadcastReceiver) {
		IntentFilter intentFilterPhoneState = new IntentFilter(Intent.ACTION_WEB_SEARCH);
		context.registerReceiver(broadcastReceiver, intentFilterPhoneState);
	}
		
	/**
	 * Works for each register helper above, since unregisterReceiver drops every filter the
	 * receiver was registered with.
	 */
	public final static void unRegistStateChanged(Context context, BroadcastReceiver broadcastReceiver) {
		context.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Tries the last GPS fix first, and only if that gives nothing asks the best enabled provider;
	 * the result stays (0, 0) when neither has a fix.
	 */
	public static GPS getGPS(Context mContext) {
		GPS gps = new GPS();
		boolean b = false;
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Any exception from the GPS query is ignored, so b stays false and the provider fallback
		// runs.
		try {
			if (locationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				Location location = locationManager
						.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
				if (location != null) {
					gps.latitude = location.getLatitude();
					gps.longitude = location.getLongitude();
					b = true;
				}
			}

		} catch (Exception e) {
		}

		if (!b) {
			LocationListener loclistene = new LocationListener() {
				
				public void onLocationChanged(Location location) {
					if (location != null) {
						Log.i("HttpHelper",
								"Location changed : Lat: " + location.getLatitude()
										+ " Lng: " + location.getLongitude());
					}
				}

				
				public void onProviderDisabled(String provider) {
				}

				
				public void onProviderEnabled(String provider) {
				}

				
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// find location provider
			Criteria criteria = new Criteria();
			// An empty Criteria matches any provider, and true limits the choice to enabled ones;
			// with none enabled it falls back to the network provider.
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider == null) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
			try {
				// Asks for updates at most every 60 seconds or 1 metre; an invalid provider is
				// caught and printed, and the last-known read still runs.
				locationManager.requestLocationUpdates(provider,
						(long) 60 * 1000, (float) 1.0, loclistene);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// Reads the provider's cached fix straight after requesting updates, then removes the
			// listener, so only an already-cached location is returned.
			Location location = locationManager.getLastKnownLocation(provider);
			locationManager.removeUpdates(loclistene);
			if (location != null) {
				gps.latitude = location.getLatitude();
				gps.longitude = location.getLongitude();
			}
		}

		// Latitude and longitude are concatenated with no separator between them.
		Log.d("HttpHelper", "GPS " + gps.latitude + gps.longitude);

		return gps;
	}

}
