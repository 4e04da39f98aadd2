/*
 * On device boot, reads five saved switches and starts StatusBarService when at least one of them
 * is on, marking the start intent as coming from boot.
 */
package com.pellanex.goweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellanex.goweather.data.Global;

public class ServiceBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Every switch defaults to false, so settings that were never saved do not start the
			// service.
			boolean wp_enable = Global.loadBooleanSetting(context, "wp_enable", false);
			boolean wg_enable = Global.loadBooleanSetting(context, "wg_enable", false);
			boolean swg_enable = Global.loadBooleanSetting(context, "swg_enable", false);
			boolean mwg_enable = Global.loadBooleanSetting(context, "mwg_enable", false);
			boolean notification_enable = Global.loadBooleanSetting(context, "bNotifacationEnable", false);
			if (wp_enable || wg_enable || swg_enable || mwg_enable 
					|| notification_enable){
				Intent startIntent = new Intent(context, StatusBarService.class);
				// The extra tells the service that this start came from boot; its value is just
				// the same text as its key.
				startIntent.putExtra("isBootCompleted", "isBootCompleted");
				context.startService(startIntent);
			}
		}
	}
}
