// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services' map, which
// can't be had here (no Play services under Robolectric).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
