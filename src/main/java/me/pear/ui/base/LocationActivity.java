/*
 * Abstract base activity that supplies location through Play services. It builds a GoogleApiClient
 * and a high-accuracy LocationRequest on create, connects on start and disconnects on stop. Once
 * connected, it checks the fine location permission, then the device location settings, and starts
 * updates only when both pass. Request code 117 ties the permission reply back to this flow, and
 * code 85 does the same for the settings resolution. Each fix is saved to AppCache and then handed
 * to the subclass through onLocationAvailable. Updates stop on pause and restart after resume when
 * the client is connected and permission is held.
 */
package me.pear.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.models.UserLocation;
import me.pear.ui.dialogs.MessageDialogs;

public abstract class LocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {

    /**
     * Two minutes, i.e. 120000 ms, used as both the normal and the fastest interval so fixes
     * arrive no more often than that.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    private void setupLocationClient() {
        // The client is built only once; later calls reuse it and only rebuild the requests.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // With a 20 metre smallest displacement, a fix is delivered only after the device has
        // moved at least 20 m, and at most once per 120000 ms.
        locationRequest = new LocationRequest()
                .setInterval(UPDATE_INTERVAL_MS)
                .setFastestInterval(UPDATE_INTERVAL_MS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(20.0f);

        // The settings request wraps the same locationRequest, so the settings check tests exactly
        // what startLocationUpdates will ask for.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();

        // Connects only when the client is idle; onStart uses the same guard, so whichever runs
        // first starts the connection.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    private void requestLocationPermission() {
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            timber.log.Logger.debug("Requesting fine location permission");
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    117);
        }
    }

    private boolean hasLocationPermission() {
        return android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    private void checkLocationSettings() {
        timber.log.Logger.debug("Checking location settings");
        // The outcome is delivered to onResult in this activity.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest).setResultCallback(this);
    }

    private void startLocationUpdates() {
        timber.log.Logger.debug("Starting location updates");
        // Connection and permission are checked again because this runs from onResult,
        // onActivityResult and onPostResume, and either may have changed by then.
        if (googleApiClient.isConnected() && android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        // Removal needs a live connection; onPause has already made sure the client exists.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        timber.log.Logger.error("GoogleApiClient connection suspended");
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is only logged, so nothing is saved and the subclass is not called.
        if (location != null) {
            timber.log.Logger.debug("UserLocation: " + location.getLatitude() + ", " + location.getLongitude());
            UserLocation userLocation = new UserLocation(location.getLatitude(), location.getLongitude());
            // The fix is saved before the subclass is notified, so getSavedLocation already
            // returns it inside onLocationAvailable.
            AppCache.saveLastLocation(this, userLocation);
            onLocationAvailable(userLocation);
        } else {
            timber.log.Logger.error("UserLocation is not available");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, including reconnects after a suspension or onStart, restarts the
        // permission and settings flow from the beginning.
        requestLocationPermission();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        timber.log.Logger.error("GoogleApiClient connection failed");
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // 0, 6 and 8502 are the Play services codes for success, resolution required and settings
        // change unavailable; any other code does nothing.
        switch (status.getStatusCode()) {
            case 0:
                timber.log.Logger.debug("UserLocation settings satisfied");
                startLocationUpdates();
                break;

            case 6:
                timber.log.Logger.debug("UserLocation settings resolution is required");
                try {
                    // Shows the system settings dialog; the reply arrives in onActivityResult
                    // under code 85. If sending fails, updates simply do not start.
                    status.startResolutionForResult(this, 85);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;

            case 8502:
                timber.log.Logger.debug("UserLocation settings can't be satisfied");
                break;
        }
    }

    /**
     * Called for each non-null fix, after that fix has been stored in AppCache.
     */
    protected abstract void onLocationAvailable(UserLocation userLocation);

    protected UserLocation getSavedLocation() {
        // Reads back from AppCache, where onLocationChanged stores every fix.
        return AppCache.getLastLocation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are passed to the superclass so that subclasses' own results still
        // arrive.
        if (requestCode == 85) {
            if (resultCode == Activity.RESULT_OK) {
                timber.log.Logger.debug("User agreed to make required location settings changes.");
                startLocationUpdates();
            } else {
                // After a refusal, updates stay off until a later connection runs the settings
                // check again.
                timber.log.Logger.debug("User chose not to make required location settings changes.");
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
            stopLocationUpdates();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resuming restarts updates without checking the device settings again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (hasLocationPermission()) {
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A 117 reply with empty grantResults is passed to the superclass rather than handled
        // here.
        if (requestCode == 117 && grantResults.length > 0) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Calling requestLocationPermission again now passes the permission check and
                // moves on to checkLocationSettings.
                requestLocationPermission();
            } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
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
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // Disconnecting also ends the updates; onStart reconnects, which triggers onConnected
            // and the whole flow again.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
    }

}
