// Stand-in for Google Play services' fused location provider (see LocationServices): it asks
// Android's LocationManager for the fixes of the first enabled provider that the request allows
// and hands each one to the listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        // The client's connection is never checked here; Play services throws
        // IllegalStateException for a client that is not connected.
        LocationManager manager = manager(client);
        for (String provider : request.providers()) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                android.location.LocationListener forward = listener::onLocationChanged;
                listeners.put(listener, forward);
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                        forward, Looper.getMainLooper());
                return;
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
