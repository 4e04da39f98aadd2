package com.evrotia.advsdk.adcore;

/**
 * Told when an AdThread or a TimeDelayThread task has counted down.
 */
public interface AdThreadLister {
	/**
	 * @param thread the AdThread that ended, null for a TimeDelayThread task
	 * @param threadtype the type given when the timer was made
	 */
	public void onTimerOver(AdThread thread, int threadtype);
}
