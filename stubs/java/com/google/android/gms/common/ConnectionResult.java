// Stand-in for Google Play services (not served, and no Play services on this host): the
// connection result handed to GoogleApiClient.OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
}
