/*
 * Gets one position fix: a single listener is registered on the main looper with each enabled
 * provider, GPS first and then network, and it hands the first fix it receives to the caller's
 * LocationResult. If neither provider is enabled, nothing is requested and gotLocation is never
 * called.
 */
package com.ixnotix.routefinder;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks each enabled provider (GPS, network) for the device's position and hands the first fix to
 * the given LocationResult, once.
 */
public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, final LocationResult locationResult) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The same listener is registered with both providers, so this one call stops
                // updates from both before the fix is passed on.
                locationManager.removeUpdates(this);
                locationResult.gotLocation(location);
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }
}
