package com.evrotia.advsdk.adcommon;

/**
 * Status of an AdResponse.
 */
public enum ResponseStatus {
	Success
}
