package com.evrotia.advsdk.adcore;

/**
 * One countdown in a TimeDelayThread.
 */
public class TaskItem {
	public AdThreadLister mLister;
	public int mThreadType;
	/** seconds to count */
	public int mTimeout;
	/** seconds counted so far */
	public int mTimeUsecnt;
	public int mTaskId;
}
