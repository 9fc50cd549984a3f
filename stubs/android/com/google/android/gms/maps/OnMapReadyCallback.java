// Stand-in for the Google Maps SDK interface OnMapReadyCallback: told when the map of a
// SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
