package com.pellanex.goweather.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The launcher recommendation helpers: whether the launcher is installed, and opening its
 * download page (the market app first, the web page of the store when no market app exists).
 */
public class GOLauncherUtil {

	private static final String GO_LAUNCHER_PACKAGE_NAME = "com.gau.go.launcherex";
	private static final String GO_LAUNCHER_MARKET_URL = "market://details?id=" + GO_LAUNCHER_PACKAGE_NAME;
	private static final String GO_LAUNCHER_HTTP_URL = "https://play.google.com/store/apps/details?id="
			+ GO_LAUNCHER_PACKAGE_NAME;

	public static boolean isExistGoLauncher(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GO_LAUNCHER_PACKAGE_NAME, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void downGoLauncher(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GO_LAUNCHER_MARKET_URL));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no market app: open the store's web page instead
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GO_LAUNCHER_HTTP_URL));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
}
