// Stand-in for Google Play services (com.google.android.gms.common.api.Api): the token of an API
// that a GoogleApiClient is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
