/*
 * Drives an ad view's timing: the constructor creates and starts an AdCore, passes any ad data
 * that is ready at once to the AdDataListener, and starts one TimeDelayThread that all timers
 * share. The run methods arm one-shot timers by type (1 data refresh, 2 view closing, 3 wait for
 * next show) and keep each returned task ID. The stop methods cancel by those stored IDs. When a
 * timer expires, the thread calls onTimerOver, which maps the type to listener callbacks.
 * pauseThread and restoreThread freeze and resume every countdown together and set mIsShow.
 */
package com.evrotia.advsdk.adcore;

import android.content.Context;
import android.util.Log;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcommon.AdResponse;
import com.evrotia.advsdk.adcommon.IsSync;
import com.evrotia.advsdk.adcommon.ResponseStatus;
import com.evrotia.advsdk.adview.AdDataListener;
import com.evrotia.advsdk.adview.ViewPattern;
import com.evrotia.advsdk.exception.NotPointException;

import java.util.ArrayList;
import java.util.List;

public class AdThreadManage implements AdThreadLister {

    /**
     * Seconds an ad stays visible; used as the timeout of the type 2 (view closing) task.
     */
    public int mAdvStayTime = 5;//second
    /**
     * Computed once from the default stay time (5 + 10 = 15); a later setAdvStayTime does not
     * change it unless setWaitNextAdvTime is called again.
     */
    public int mWaitNextAdvTime = mAdvStayTime + 10;
    public int mRefreshDataTime = 10;//second
    public ViewPattern mViewPattern = ViewPattern.BottonNoClose;
    public boolean mIsShow = true;

    private AdDataListener mDataListener = null;
    private TimeDelayThread mDataRefreshThread = null;
    /**
     * Task IDs returned by TimeDelayThread; -1 means no task, which CancelTask ignores.
     */
    private int mRefreshTaskId = -1;
    private int mShowWaitTaskId = -1;
    private int mViewClosedTaskId = -1;

    private AdCore mAdCore = null;


    public AdThreadManage(ViewPattern viewPattern, Context ctx, AdDataListener lsr, int ad_cnt, String aid,
            String business) {
        // In a new object mAdCore is still null here, so each instance builds its own AdCore.
        if (mAdCore == null) {
            mAdCore = new AdCore(ctx, lsr);
        }
        mDataListener = lsr;
        if (viewPattern != null) {
            mViewPattern = viewPattern;
        }

        // StartRun comes before initData, which reads the current ad element from mAdCore.
        mAdCore.StartRun(ad_cnt, "", aid, business);

        initData();
        init();
        // The timer thread starts here, but nothing is counted until a run or AddTime call queues
        // a task.
        mDataRefreshThread = new TimeDelayThread();
        mDataRefreshThread.start();
    }

    public void init() {
        switch (this.mViewPattern) {
        }
    }

    public void setAdvStayTime(int seconds) {
        mAdvStayTime = seconds;
    }

    public int getAdvStayTime() {
        return mAdvStayTime;
    }

    public void setRefreshDataTime(int seconds) {
        mRefreshDataTime = seconds;
    }

    public int getRefreshDataTime() {
        return mRefreshDataTime;
    }

    public void setWaitNextAdvTime(int seconds) {
        // The given seconds are added to the current stay time, e.g. stay 5 and seconds 10 gives
        // 15, so set the stay time first when changing both.
        mWaitNextAdvTime = mAdvStayTime + seconds;
    }

    public int getWaitNextAdvTime() {
        return mWaitNextAdvTime;
    }


    /**
     * Forwards a click on ad index which to AdCore; throws NotPointException if there is no core.
     */
    public void mAdClick(int which) throws NotPointException {
        if (mAdCore == null) {
            throw new NotPointException();
        }
        mAdCore.handleAdClick(which);
    }


    public void mAdShow(int which) throws NotPointException {
        if (mAdCore == null) {
            throw new NotPointException();
        }
        mAdCore.updateShowAd(which);
    }


    // task type 1: refresh data, 2: view closing, 3: wait for next show
    public void runDataRefresh() {
        // AddTimeTask returns -1 when a type 1 task is already queued, and that -1 then replaces
        // the stored ID.
        mRefreshTaskId = mDataRefreshThread.AddTimeTask(this, 1, mRefreshDataTime);
        mIsShow = true;
    }

    public void runDataRefresh(int rt) {
        mRefreshTaskId = mDataRefreshThread.AddTimeTask(this, 1, rt);
        mIsShow = true;
    }

    /**
     * Queues a task without keeping its ID, so it ends only by expiring; types other than 1 to 3
     * reach the default branch of onTimerOver.
     */
    public void AddTime(int threadType, int time) {
        mDataRefreshThread.AddTimeTask(this, threadType, time);
    }

    public void runShowWait() {
        mShowWaitTaskId = mDataRefreshThread.AddTimeTask(this, 3, mWaitNextAdvTime);
        mIsShow = true;
    }

    public void runViewClosed() {
        mViewClosedTaskId = mDataRefreshThread.AddTimeTask(this, 2, mAdvStayTime);
        mIsShow = true;
    }

    public void stopDataRefresh() {
        mDataRefreshThread.CancelTask(mRefreshTaskId);
    }

    public void stopShowWait() {
        mDataRefreshThread.CancelTask(mShowWaitTaskId);
    }

    public void stopViewClosed() {
        mDataRefreshThread.CancelTask(mViewClosedTaskId);
    }

    /**
     * Cancels the three stored tasks but leaves the thread looping, unlike stopDataRefreshThread,
     * which ends the loop for good.
     */
    public void stopViewThread() {
        stopDataRefresh();
        stopViewClosed();
        stopShowWait();
    }

    public void stopDataRefreshThread() {
        mDataRefreshThread.doThreadStop();
    }

    /**
     * While paused the loop skips counting, so each task keeps its remaining time; AddTimeTask
     * lifts the pause when it adds to an empty list.
     */
    public void pauseThread() {
        mIsShow = false;
        if (mDataRefreshThread != null) {
            mDataRefreshThread.doThreadPause();
        }
    }

    public void restoreThread() {
        mIsShow = true;
        if (mDataRefreshThread != null) {
            mDataRefreshThread.doThreadRestore();
        }
    }

    @Override
    public void onTimerOver(AdThread thread, int threadtype) {
        switch (threadtype) {
            case 2:
                if (mDataListener != null) {
                    mDataListener.onClosedTime();
                }
                break;
            // The wait-for-next-show timer reports the end of the wait and then also asks the
            // listener for a data refresh.
            case 3:
                if (mDataListener != null) {
                    mDataListener.onWaitShowTime();
                    mDataListener.onThreadRefreshData();
                }
                break;
            case 1:
                if (mDataListener != null) {
                    mDataListener.onThreadRefreshData();
                }
                Log.d("ttt", "over");
                break;
            default:
                if (mDataListener != null) {
                    mDataListener.onTimeOver(threadtype);
                }
                break;
        }
    }

    /**
     * Only a synchronous response with status Success reaches the listener; any other status or an
     * asynchronous response delivers nothing.
     */
    public void initData() {
        AdResponse response = mAdCore.getAdElement();

        if (response.IsSync == IsSync.Sync) {
            switch (response.Status) {
                case Success:
                    if (mDataListener != null) {
                        mDataListener.onAdDataReceived(response.Data, null);
                    }
                    break;
            }
        } else {
            List<AdElement> els = new ArrayList<AdElement>();
            AdElement ea = new AdElement();
            ea.mAdID = 1;
            ea.mAdText = "Hello portal.example";
            ea.mAdOptData = "http://wap.portal.example";
            ea.mIcon = null;
            els.add(ea);
        }
    }

    /**
     * Same steps as initData, so it can be called at any time to push the ad data AdCore has at
     * that moment.
     */
    public void ShowAdImmediately() {
        AdResponse response = mAdCore.getAdElement();

        if (response.IsSync == IsSync.Sync) {
            switch (response.Status) {
                case Success:
                    if (mDataListener != null) {
                        mDataListener.onAdDataReceived(response.Data, null);
                    }
                    break;
            }
        } else {
            List<AdElement> els = new ArrayList<AdElement>();
            AdElement ea = new AdElement();
            ea.mAdID = 1;
            ea.mAdText = "Hello portal.example";
            ea.mAdOptData = "http://wap.portal.example";
            ea.mIcon = null;
            els.add(ea);
        }
    }


}
