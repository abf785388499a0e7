/*
 * Collects a location fix from every enabled provider. The last known fix is stored at once, then
 * one fresh update per provider is requested and stored through the shared listener when it
 * arrives. store drops null fixes and hands each real one to Utils.storeLocation, so whichever fix
 * is written last wins.
 */
package net.zalralio.moon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the device for a location fix and stores it with Utils.storeLocation, where the weather
 * and the rise and set times read it. Callers hold the location permission.
 */
public class LocationService {

    private static final String TAG = LogHelper.makeLogTag(LocationService.class);

    @SuppressLint("MissingPermission")
    public static void requestLocation(Context context) {
        // The listener holds the application context and lives until the updates arrive, so it
        // keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                store(appContext, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // getProviders(true) returns enabled providers only, so with none enabled nothing is
        // stored or requested.
        for (String provider : manager.getProviders(true)) {
            store(appContext, manager.getLastKnownLocation(provider));
            // A null looper makes the callback run on the calling thread's looper, so this must be
            // called from a thread that has one, such as the main thread.
            manager.requestSingleUpdate(provider, listener, null);
        }
    }

    private static void store(Context context, Location location) {
        if (location != null) {
            LogHelper.d(TAG, "Location fix stored");
            Utils.storeLocation(context, new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }
}
