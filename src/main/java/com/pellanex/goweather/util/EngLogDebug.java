package com.pellanex.goweather.util;

/**
 * The app's shared debug logger. One instance serves every class that keeps a logger
 * (EditCityActivity, SettingActivity, StatusBarService, WeatherInfoLoader).
 */
public class EngLogDebug {

	private static EngLogDebug instance;

	private EngLogDebug() {
	}

	public static synchronized EngLogDebug getInstance() {
		if (instance == null) {
			instance = new EngLogDebug();
		}
		return instance;
	}
}
