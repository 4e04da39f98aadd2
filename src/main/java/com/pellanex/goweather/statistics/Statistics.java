/*
 * Turns a click counter kept in SharedPreferences into the POST body for the statistics upload,
 * reading the counter and zeroing it in the same step.
 */
package com.pellanex.goweather.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class Statistics {
    private static final String ELITE_CLICK_ARG = "data=";
    public static final String PREF_ELITE_CLICK = "elite_click";
    public final static String STATISTICS_DATA_FILE_NAME = "statisticsData";

    private Context mContext = null;

    public Statistics(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the count is zero or negative. Otherwise the body is "data=" plus the
     * count, so a stored 5 gives "data=5".
     */
    public String getStatisticsData() {
        String result = null;
        int elite_click_nums = getEliteClickTimes();
        if (elite_click_nums > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(ELITE_CLICK_ARG);
            buf.append(String.valueOf(elite_click_nums));
            result = buf.toString();
        }

        return result;
    }

    /**
     * Returns the count as it was before the reset. Read and reset happen together so the same
     * clicks are not reported twice.
     */
    private int getEliteClickTimes() {
        SharedPreferences settings = mContext.getSharedPreferences(STATISTICS_DATA_FILE_NAME, 0);
        int rs = settings.getInt(PREF_ELITE_CLICK, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_ELITE_CLICK, 0);
        editor.commit();
        return rs;
    }

}
