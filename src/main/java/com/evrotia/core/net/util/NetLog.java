/*
 * Writes Android log messages under the fixed "netLog" tag at info, error or debug level, each
 * only while one static switch is true; printLog changes that switch for every caller in the
 * process.
 */
package com.evrotia.core.net.util;

import android.util.Log;

public class NetLog {

	public final static String LOG_LABEL = "netLog";

	/**
	 * Starts true, so logging is on until printLog(false) is called.
	 */
	private static boolean isPrintLog = true;

	public static boolean isPrintLog() {
		
		return isPrintLog;
		
	}

	public static void printLog(boolean isPrintLog) {
		
		NetLog.isPrintLog = isPrintLog;
		
	}

	public static void info(String s, Throwable throwable) {
		
		if (isPrintLog == true) {
			
			Log.i(LOG_LABEL, s, throwable);
			
		}
	}

	public static void erro(String s, Throwable throwable) {
		
		if (isPrintLog == true) {
			
			Log.e(LOG_LABEL, s, throwable);
			
		}
	}

	public static void debug(String s, Throwable throwable) {
		
		if (isPrintLog == true) {
			
			Log.d(LOG_LABEL, s, throwable);
			
		}
	}
}
