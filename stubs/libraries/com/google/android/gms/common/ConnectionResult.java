// Stand-in for Google Play services' ConnectionResult (the location stand-in's client, see
// GoogleApiClient): the reason a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
}
