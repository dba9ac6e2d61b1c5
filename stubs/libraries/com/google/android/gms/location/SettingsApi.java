// Stand-in for Google Play services' SettingsApi (see LocationServices): the check answers from
// Android's LocationManager: SUCCESS (0) when a provider the requests can use is on,
// RESOLUTION_REQUIRED (6) when such providers exist but are off, SETTINGS_CHANGE_UNAVAILABLE (8502)
// when the device has none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int statusCode = 8502;
        for (LocationRequest locationRequest : request.requests) {
            for (String provider : locationRequest.providers()) {
                if (manager.getAllProviders().contains(provider)) {
                    if (manager.isProviderEnabled(provider)) {
                        return new PendingResult<>(new LocationSettingsResult(new Status(0)));
                    }
                    statusCode = 6;
                }
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(statusCode)));
    }
}
