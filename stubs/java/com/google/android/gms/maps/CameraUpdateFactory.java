// Stand-in for Google Play services (com.google.android.gms.maps.CameraUpdateFactory): builds camera
// moves; a bounds move is centred on the bounds at the Web Mercator zoom (256 px tiles) that fits
// them in width x height less the padding on each side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double anchoMundo = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double altoMundo = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        // Padding that leaves no room gives a NaN zoom, where the real map throws
        // IllegalStateException.
        double escala = Math.min((width - 2 * padding) / (256 * anchoMundo), (height - 2 * padding) / (256 * altoMundo));
        float zoom = (float) (Math.log(escala) / Math.log(2));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom));
    }

    /**
     * Web Mercator y of a latitude, from 0 at the top of the world to 1 at the bottom.
     */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
