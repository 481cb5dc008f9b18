// Stand-in for Google Play services (com.google.android.gms.maps.OnMapReadyCallback): receives the
// GoogleMap of a SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
