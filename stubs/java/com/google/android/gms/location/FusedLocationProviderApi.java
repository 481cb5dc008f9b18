// Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi):
// there is no fused provider on this host, so fixes come from Android's LocationManager (GPS for
// high accuracy, plus the network provider) on the main looper and go to the gms listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> escuchas = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * A new request for a listener replaces its previous one, as in the real API.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);

        android.location.LocationListener escucha = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        escuchas.put(listener, escucha);

        LocationManager locationManager = getLocationManager(client);
        // Fastest interval is ignored, and with neither provider enabled no fix ever arrives,
        // where the real fused provider picks its own source.
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    escucha, Looper.getMainLooper());
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0,
                    escucha, Looper.getMainLooper());
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener escucha = escuchas.remove(listener);
        if (escucha != null) {
            getLocationManager(client).removeUpdates(escucha);
        }
    }

    private LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
