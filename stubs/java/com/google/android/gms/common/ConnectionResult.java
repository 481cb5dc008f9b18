// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the reason
// handed to OnConnectionFailedListener. The stand-in client always connects, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
