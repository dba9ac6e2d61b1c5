// Stand-in for Google Play services' Api (see GoogleApiClient): names an API a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
