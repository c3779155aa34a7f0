// Stand-in for Google Play services: why a GoogleApiClient failed to connect, which it never does here.
package com.google.android.gms.common;

public class ConnectionResult {
}
