package com.pellanex.goweather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
