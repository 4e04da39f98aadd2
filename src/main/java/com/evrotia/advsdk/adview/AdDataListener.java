package com.evrotia.advsdk.adview;

import com.evrotia.advsdk.adcommon.AdElement;

import java.util.List;

/**
 * What AdCore and AdThreadManage tell a banner view.
 */
public interface AdDataListener {
	public void onAfterClick(AdElement element, String[] attribute);

	public void onAdDataReceived(List<AdElement> elements, String[] attribute);

	/** a timer added with AdThreadManage.AddTime ended */
	public void onTimeOver(int iEventId);

	public void onThreadRefreshData();

	public void onWaitShowTime();

	public void onClosedTime();

	public void onGetAdException(int iExceptionId);
}
