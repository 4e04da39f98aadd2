/*
 * Stand-in replacement for the Mapbar location SDK's Geocoder (com.mapbar.android.location), which
 * has no Maven artifact. It hands every call on to the platform's android.location.Geocoder.
 * Only the members the app calls.
 */
package com.mapbar.android.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geocoder {

    private final android.location.Geocoder geocoder;

    public Geocoder(Context context, Locale locale) {
        geocoder = new android.location.Geocoder(context, locale);
    }

    /**
     * Addresses near the point, at most maxResults, as android.location.Geocoder finds them.
     */
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return geocoder.getFromLocation(latitude, longitude, maxResults);
    }
}
