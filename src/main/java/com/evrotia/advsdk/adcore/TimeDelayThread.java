/*
 * Runs one-shot countdown timers on a background thread with one-second resolution. AddTimeTask
 * registers a task under a lock that run and CancelTask also take. Once a second, run counts tasks
 * up, and when one reaches its timeout it calls that task's listener and removes the task. Only
 * one task per type can be queued at a time.
 */
package com.evrotia.advsdk.adcore;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeDelayThread extends Thread {

    /**
     * volatile so the loop sees pause and exit requests made on other threads without taking the
     * lock.
     */
    private volatile boolean mIsPause = false;
    private volatile boolean mIsExit = false;

    /**
     * Guarded by sync_obj; reset to 0 once it passes 1000000, so IDs stay within 0 to 1000000.
     */
    private int mNextTaskId = 0;
    private List<TaskItem> mTaskList = null;
    private Object sync_obj = new Object();


    public TimeDelayThread() {
        mIsPause = false;
        mIsExit = false;
        mNextTaskId = 0;
        mTaskList = new ArrayList<TaskItem>();
    }

    @Override
    public void run() {
        Log.i("advsdk_TimeDelayThread", "run Start...");
        TaskItem item = null;
        while (!mIsExit) {
            try {
                // The sleep comes before counting, so a task with timeout t fires after about t
                // seconds; an interrupt only shortens one sleep.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.i("advsdk_TimeDelayThread", "Run Exception = %s", e.getCause());
                e.printStackTrace();
            }

            if (mIsPause) {
                continue;
            }

            synchronized (sync_obj) {
                // Tasks are counted in list order and the scan stops at the first expired one, so
                // at most one task fires per tick and the tasks after it are not counted that
                // tick.
                for (TaskItem ti : mTaskList) {
                    ti.mTimeUsecnt++;
                    if (ti.mTimeUsecnt >= ti.mTimeout) {
                        item = ti;
                        break;
                    }
                }
            }

            // The listener runs outside the lock, but its task is still listed, so adding a task
            // of the same type from inside the callback returns -1.
            if (item != null) {
                item.mLister.onTimerOver(null, item.mThreadType);
                Log.i("advsdk_TimeDelayThread", "call onTimerOver");
                Log.i("advsdk_TimeDelayThread", String.format("timeCnt=%d timeUseCnt=%d id = %d type = %d", item.mTimeout, item.mTimeUsecnt, item.mTaskId, item.mThreadType));
                CancelTask(item.mTaskId); //auto cancel task;
                item = null;
            }

        }

        Log.i("advsdk_TimeDelayThread", "run finished...");
    }

    public int AddTimeTask(AdThreadLister lsr, int threadType, int timeout) {
        TaskItem item = null;
        item = new TaskItem();
        item.mLister = lsr;
        item.mThreadType = threadType;
        item.mTimeout = timeout;
        synchronized (sync_obj) {
            item.mTaskId = mNextTaskId++;
            if (mNextTaskId > 1000000) {
                mNextTaskId = 0;
            }
        }
        String st = String.format("timeout=%d id = %d type = %d", timeout, item.mTaskId, threadType);
        Log.i("advsdk_TimeDelayThread", "AddTimeTask");
        Log.i("advsdk_TimeDelayThread", st);

        // A task whose type is already queued is rejected and -1 is returned, e.g. adding type 2
        // while a type 2 task waits.
        synchronized (sync_obj) {
            for (TaskItem ti : mTaskList) {
                if (ti.mThreadType == item.mThreadType) {
                    item = null;
                    break;
                }
            }
            if (item != null) {
                mTaskList.add(item);
                // Adding to an empty list clears any pause, so the new task starts counting.
                if (mTaskList.size() == 1) {
                    doThreadRestore();
                }
            }
        }
        return item != null ? item.mTaskId : -1;
    }

    public void doThreadStop() {
        mIsExit = true;
    }

    public void doThreadPause() {
        assert (!mIsExit);
        mIsPause = true;
    }

    public void doThreadRestore() {
        assert (!mIsExit);
        mIsPause = false;
    }

    public boolean CancelTask(int taskId) {
        boolean success = false;
        // Negative IDs, such as the -1 from a rejected add, match nothing and return false.
        if (taskId >= 0) {
            synchronized (sync_obj) {
                for (TaskItem ti : mTaskList) {
                    if (ti.mTaskId == taskId) {
                        // break follows the removal at once, so the for-each iterator is not
                        // advanced after the list changes.
                        mTaskList.remove(ti);
                        success = true;
                        break;
                    }
                }
            }
        }
        return success;
    }
}
