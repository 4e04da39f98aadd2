package com.evrotia.advsdk.adcommon;

/**
 * Whether AdResponse.Data already holds the ads (Sync) or the ads will arrive later through
 * AdDataListener.onAdDataReceived after a server request (Aync).
 */
public enum IsSync {
	Sync,
	Aync
}
