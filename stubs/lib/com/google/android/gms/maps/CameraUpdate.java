// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services' map, which can't be
// had here (no Play services under Robolectric). The camera position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
