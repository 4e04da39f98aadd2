package com.evrotia.goads.ui;

/**
 * Keys of the texts in the language files read by InternationalUtil
 * (assets/language-<lang>-<COUNTRY>.properties, default language-en-GB.properties).
 */
public class PublicDefine {
	/** title of the recommended-apps dialogs */
	public static final String TITLE = "title";
	/** "getting data" message while the list loads */
	public static final String GETTING = "getting";
	/** cancel button */
	public static final String CANCEL = "cancel";
	/** message when the list cannot be fetched */
	public static final String HTTP_EXCEPTION = "http_exception";
}
