// Stand-in for Google Play services location (com.google.android.gms.location), a device service
// that can't be had here: the fused provider and the settings check answer from Android's
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();
}
