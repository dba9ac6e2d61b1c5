/*
 * Holds one latitude and longitude pair, fixed at construction; there are no setters, so a changed
 * location needs a new object.
 */
package me.pear.data.models;

/**
 * The last known device location, cached as JSON.
 */
public class UserLocation {

    private double latitude;
    private double longitude;

    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
