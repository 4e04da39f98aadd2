/*
 * Sends Android log output through a single static switch that is on by default. info, erro and
 * debug forward to Log under the fixed tag "netLog" only while printing is enabled.
 */
package com.evrotia.goads.net.util;

import android.util.Log;

/**
 * 网络库打印log类
 * 
 */
public class NetLog {
	public static final String LOG_LABEL = "netLog";
	private static boolean isPrintLog = true;

	public static boolean isPrintLog() {
		return isPrintLog;
	}

	/**
	 * 设置是否打印log
	 */
	public static void printLog(boolean isPrintLog) {
		NetLog.isPrintLog = isPrintLog;
	}

	/**
	 * 打印info log
	 */
	public static void info(String tag, Throwable msg) {
		if (isPrintLog) {
			// The caller's tag argument becomes the log message, while the Android tag is always
			// LOG_LABEL.
			Log.i(LOG_LABEL, tag, msg);
		}
	}

	/**
	 * 打印error log
	 */
	public static void erro(String tag, Throwable msg) {
		if (isPrintLog) {
			Log.e(LOG_LABEL, tag, msg);
		}
	}

	/**
	 * 打印debug log
	 */
	public static void debug(String tag, Throwable msg) {
		if (isPrintLog) {
			Log.d(LOG_LABEL, tag, msg);
		}
	}
}
