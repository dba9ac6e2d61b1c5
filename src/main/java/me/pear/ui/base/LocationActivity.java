package me.pear.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.j;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.d_2;
import com.google.android.gms.location.e_2;

import java.util.concurrent.TimeUnit;

import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.models.UserLocation;
import me.pear.ui.dialogs.MessageDialogs;

/**
 * Drives the location flow: connect client, get fine-location permission, check settings, then
 * request updates; subclasses receive each fix through onLocationAvailable.
 */
public abstract class LocationActivity extends BaseActivity implements f_2.b_2, f_2.c_2, j<LocationSettingsResult>, d_2 {

    /**
     * Two minutes, i.e. 120000 ms, used for both interval settings of the request.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);

    private f_2 googleApiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    private void setupLocationClient() {
        // The client is built once and kept across calls, while the request objects are rebuilt
        // each time.
        if (googleApiClient == null) {
            googleApiClient = new f_2.a_2(this)
                    .a((f_2.b_2) this)
                    .a((f_2.c_2) this)
                    .a(e_2.a)
                    .b();
        }
        locationRequest = new LocationRequest()
                .a(UPDATE_INTERVAL_MS)
                .b(UPDATE_INTERVAL_MS)
                .a(100)
                .a(20.0f);

        LocationSettingsRequest.a_2 builder = new LocationSettingsRequest.a_2();
        builder.a(locationRequest);
        settingsRequest = builder.a();

        // Connects only when neither of these two client states holds, so a second call never
        // issues another connect.
        if (googleApiClient != null && !googleApiClient.d() && !googleApiClient.e()) {
            googleApiClient.b();
        }
    }

    /**
     * Called on connect and again after a grant, so a granted permission always leads on to the
     * settings check.
     */
    private void requestLocationPermission() {
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            i.a.a_2.a("Requesting fine location permission");
            // 117 must match the code checked in onRequestPermissionsResult.
            android.support.v4.app.a_2.a(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    117);
        }
    }

    private boolean hasLocationPermission() {
        return android.support.v4.app.a_2.a((Context) this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    private void checkLocationSettings() {
        i.a.a_2.a("Checking location settings");
        e_2.d.a(googleApiClient, settingsRequest).a(this);
    }

    private void startLocationUpdates() {
        i.a.a_2.a("Starting location updates");
        // Permission is rechecked here because it can be revoked between the settings check and
        // this call.
        if (googleApiClient.d() && android.support.v4.app.a_2.a((Context) this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            e_2.b.a(googleApiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        // Removing updates is guarded by the same client state check used before requesting them.
        if (googleApiClient.d()) {
            e_2.b.a(googleApiClient, this);
        }
    }

    @Override
    public void a(int cause) {
        i.a.a_2.b("GoogleApiClient connection suspended");
        // Tries to connect again straight away after a suspension.
        if (googleApiClient != null) {
            googleApiClient.b();
        }
    }

    @Override
    public void a(Location location) {
        // A null fix is only logged; the cached location is left unchanged.
        if (location != null) {
            i.a.a_2.a("UserLocation: " + location.getLatitude() + ", " + location.getLongitude());
            UserLocation userLocation = new UserLocation(location.getLatitude(), location.getLongitude());
            // Cached before notifying the subclass so getSavedLocation already returns this fix.
            AppCache.saveLastLocation(this, userLocation);
            onLocationAvailable(userLocation);
        } else {
            i.a.a_2.b("UserLocation is not available");
        }
    }

    @Override
    public void a(Bundle bundle) {
        requestLocationPermission();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        i.a.a_2.b("GoogleApiClient connection failed");
    }

    @Override
    public void a(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.a();
        final int statusCode = status.e();
        switch (statusCode) {
            case 0:
                i.a.a_2.a("UserLocation settings satisfied");
                startLocationUpdates();
                break;

            // Shows the system resolution; the answer arrives in onActivityResult under 85.
            case 6:
                i.a.a_2.a("UserLocation settings resolution is required");
                try {
                    // 85 must match the code checked in onActivityResult.
                    status.a(this, 85);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;

            // Nothing further is tried here; updates stay off until the next connect.
            case 8502:
                i.a.a_2.a("UserLocation settings can't be satisfied");
                break;
        }
    }

    protected abstract void onLocationAvailable(UserLocation userLocation);

    protected UserLocation getSavedLocation() {
        return AppCache.getLastLocation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are passed to the superclass so other handlers still see them.
        if (requestCode == 85) {
            if (resultCode == Activity.RESULT_OK) {
                i.a.a_2.a("User agreed to make required location settings changes.");
                startLocationUpdates();
            } else {
                i.a.a_2.a("User chose not to make required location settings changes.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLocationClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            // Updates stop whenever the screen is paused and resume in onPostResume.
            stopLocationUpdates();
        }
    }

    @Override
    protected void onPostResume() {
        // Restarts updates only when the client state allows it and permission is held; otherwise
        // the connect callback starts the flow.
        super.onPostResume();
        if (googleApiClient != null && googleApiClient.d()) {
            if (hasLocationPermission()) {
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is treated as unhandled and passed up.
        if (requestCode == 117 && grantResults.length > 0) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Re-entering the request method now takes the granted branch and moves on to the
                // settings check.
                requestLocationPermission();
            } else if (android.support.v4.app.a_2.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                MessageDialogs.showResponseDialog(this,
                        R.string.dialog_location_permission,
                        R.string.general_ok, R.string.general_cancel,
                        (dialog, which) -> requestLocationPermission(), null);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same guard as in setup, so starting the activity never issues a second connect.
        if (googleApiClient != null && !googleApiClient.d() && !googleApiClient.e()) {
            googleApiClient.b();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart so the client is disconnected only when its state check passes.
        if (googleApiClient != null) {
            if (googleApiClient.d()) {
                googleApiClient.c();
            }
        }
    }

}
