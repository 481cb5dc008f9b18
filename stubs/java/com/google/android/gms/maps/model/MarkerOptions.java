// Stand-in for Google Play services (com.google.android.gms.maps.model.MarkerOptions): what a new
// Marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * A missing position stays null here; the real addMarker rejects it.
     */
    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor bitmapDescriptor) {
        icon = bitmapDescriptor;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
