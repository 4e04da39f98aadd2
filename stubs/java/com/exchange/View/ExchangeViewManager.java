/*
 * Stand-in replacement for the app-exchange wall SDK (com.exchange.View.ExchangeViewManager), which
 * has no Maven artifact. The real SDK fetched a wall of other apps from its exchange network and
 * showed it; there is no such network here, so this stand-in shows the wall empty, with the SDK's
 * own "network break" text (string resource exchange_network_break_alert of the host app, when it
 * has one). Only the members the app calls.
 */
package com.exchange.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class ExchangeViewManager {

    private static final String TAG = "ExchangeViewManager";

    public ExchangeViewManager() {
    }

    /**
     * Shows the exchange wall: inside parent when one is given, else as a dialog over the activity.
     *
     * @param context the activity showing the wall
     * @param parent  where to put the wall, or null for a dialog
     * @param type    kind of wall asked for
     * @param keys    the SDK's extra parameters
     */
    public void addView(Context context, ViewGroup parent, int type, String[] keys) {
        Log.i(TAG, "addView type=" + type + " keys=" + (keys == null ? 0 : keys.length));
        String text = emptyWallText(context);
        if (parent != null) {
            TextView view = new TextView(context);
            view.setText(text);
            parent.addView(view);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private static String emptyWallText(Context context) {
        int id = context.getResources().getIdentifier("exchange_network_break_alert", "string",
                context.getPackageName());
        if (id != 0) {
            try {
                return context.getString(id);
            } catch (RuntimeException e) {
                // resource named in R but not packaged
            }
        }
        return "No apps to show: the exchange network cannot be reached.";
    }
}
