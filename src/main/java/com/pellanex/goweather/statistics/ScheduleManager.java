/*
 * Holds one shared instance that takes the pending statistics string from Statistics and posts it
 * to the server on a new background thread. The Context passed to the first getInstance call is
 * the one used for the Statistics store.
 */
package com.pellanex.goweather.statistics;

import android.content.Context;

public class ScheduleManager {
    private Context mContext = null;
    private Statistics mStatistics = null;
    private String statisticData = null;
    private static ScheduleManager mScheduleManager = null;

    public static synchronized ScheduleManager getInstance(Context context) {
        if (mScheduleManager == null) {
             mScheduleManager = new ScheduleManager(context);
        }

        return mScheduleManager;
    }

    public Statistics getStatistics() {
        return mStatistics;
    }

    private ScheduleManager(Context context) {
        mContext = context;
        mStatistics = new Statistics(mContext);
    }

    /**
     * Reading the data also zeroes the stored counter, so each call sends only what has built up
     * since the previous read. When nothing is pending, getStatisticsData returns null and no
     * thread starts.
     */
    public void startUploadData() {
        if (mStatistics != null) {
            statisticData = mStatistics.getStatisticsData();
        }

        if (statisticData != null) {
            new Thread(new PostDataRunable(statisticData)).start();
        }
    }

    private class PostDataRunable implements Runnable {
        private String data = null;

        public PostDataRunable(String data) {
            this.data = data;
        }

        public void run() {
            // The boolean that postString returns is not used here.
            HttpRequest.postString(data);
        }
    }
}
