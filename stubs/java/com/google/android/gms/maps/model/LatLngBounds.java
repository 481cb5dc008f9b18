// Stand-in for Google Play services (com.google.android.gms.maps.model.LatLngBounds): the smallest
// box holding the included points (boxes across the 180th meridian are not handled).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double sur = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY;
        private double este = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            sur = Math.min(sur, point.latitude);
            norte = Math.max(norte, point.latitude);
            oeste = Math.min(oeste, point.longitude);
            este = Math.max(este, point.longitude);
            return this;
        }

        /**
         * With no point included this gives infinite corners, where the real builder throws
         * IllegalStateException.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
