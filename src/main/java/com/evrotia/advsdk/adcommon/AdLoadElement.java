package com.evrotia.advsdk.adcommon;

import java.io.Serializable;

/**
 * One start-up / exit full-window ad (AdLoadView) as the ad server sends it (see
 * AdLoadHttpAdapter), plus the local display and click counts. Stored serialized by
 * AdLoadDatabaseAdapter.
 */
public class AdLoadElement implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_nAdvId;
	public String m_strAdvName;
	public int m_nAdvType;
	public String m_strAdvContent;
	/** how many times the ad may be shown */
	public int m_nAdvTimes;
	/** display length in ms for GifView.setPlayTime */
	public int m_niShowTime;
	/** 1 tall picture, anything else a short banner */
	public int m_nAdvMode;
	/** 1 start-up, 2 exit, 3 both */
	public int m_nAdvposition;
	/** 1 the ad is shown when nothing else is left */
	public int m_nIsDefault;
	/** 1 the ad may be shown; others are kept only for their server time */
	public int m_nIsShow;
	public int m_nPriority;
	/** 0 nothing, 1 or 5 open m_strOperatorData in a browser, 2 download it */
	public int m_nOperator;
	public String m_strOperatorData;
	public int m_nDelay;
	/** server time, yyyyMMddhhmmss */
	public String m_strServerTime;
	/** file name extension of the media: gif, png, jpg */
	public String m_strMediaType;
	/** media bytes, saved by AdLoadCore as files/<id>.<media type> */
	public byte[] m_IconData;

	public int m_nDisplayCount;
	public long m_nDisplayTime;
	public int m_nClickCount;
	public long m_nClickTime;
}
