package com.jb.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One push notice from the notice server (see NoticeUtils.AdDataTask for its format): what the
 * notification shows, where a tap leads and which installed apps suppress it.
 */
public class NoticeAdData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** numeric notice id */
	String id;
	/** id of this delivery, for the statistics */
	String logid;
	/** server time of the delivery */
	String nowTime;
	/** "0" store page, "1"/"2" web page, "3" no action */
	String pushType;
	String pushUrl;
	String notifyTitle;
	String notifyContent;
	String appTitle;
	/** address of the notification icon */
	String appIcon;
	/** the advertised app; null when the notice is not about an app */
	String packageName;
	/** the notice is not shown when one of these apps is installed */
	ArrayList<String> filterPackages = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getLogid() {
		return logid;
	}

	public String getNowTime() {
		return nowTime;
	}

	public String getPushType() {
		return pushType;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public List<String> getFilterPackages() {
		return filterPackages;
	}
}
