// Stand-in for com.google.android.gms.maps.MapsInitializer of Google Play services' map, which can't
// be had here (no Play services under Robolectric). The stand-in map needs no set-up, so it answers
// that the map is ready.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
