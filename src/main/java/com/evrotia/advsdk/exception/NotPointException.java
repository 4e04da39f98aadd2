package com.evrotia.advsdk.exception;

/**
 * Thrown when an ad operation runs before its core object exists.
 */
public class NotPointException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotPointException() {
		super();
	}
}
