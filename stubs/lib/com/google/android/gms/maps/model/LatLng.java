// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services' map, which can't be
// had here (no Play services under Robolectric). A point given by latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
