// Stand-in for Google Play services' LocationRequest (see LocationServices): how often and how
// precisely fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    float smallestDisplacement;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * LocationManager delivers no faster than the interval asked for, so this bound holds anyway.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /**
     * High accuracy asks GPS first; any other priority is content with the network.
     */
    String[] providers() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}
                : new String[]{android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER};
    }
}
