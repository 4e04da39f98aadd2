package com.evrotia.advsdk.adview;

import java.util.List;

/**
 * What a banner view tells the application.
 */
public interface AdListener {
	public void onAdClick(AdvInfo info, String[] attribute);

	public void onAdShow(AdvInfo info, String[] attribute);

	public void onAfterAdClick(AdvInfo info, String[] attribute);

	public void onClickAdClose(List<AdvInfo> infos, String[] attribute);

	public void onRefresh(List<AdvInfo> infos, String[] attribute);

	/** a banner of pattern BottonWait closed and waits before it shows again */
	public void onCloseAfterWaitShow();
}
