// Stand-in for Google Play services (com.google.android.gms.maps.model.Marker): a marker kept in its
// GoogleMap's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapa;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private boolean visible = true;
    private float rotation;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> mapa) {
        this.mapa = mapa;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Only a flag is set here; no info window is drawn, unlike the real marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        mapa.remove(this);
    }
}
