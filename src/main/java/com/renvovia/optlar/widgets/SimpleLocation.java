/*
 * Reads the device position from the system location service each time it is asked for. Each
 * getter looks up the network provider's last known fix and falls back to the GPS provider's only
 * when that is null; no updates are ever requested.
 */
package com.renvovia.optlar.widgets;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position from the network or GPS provider (0, 0 when there is none).
 */
public class SimpleLocation {
    private LocationManager mLocationManager;

    public SimpleLocation(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasLocationEnabled() {
        // True when either provider is switched on, which does not mean a fix exists, so the
        // getters can still return 0.
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        // Latitude and longitude each look the fix up again, so the two can come from different
        // fixes if a new one arrives between the calls.
        Location location = getLastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getLastLocation() {
        // A missing location permission gives null here, the same as having no fix at all.
        try {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // no location permission
            return null;
        }
    }
}
