// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base), for a host
// service that can't be had here: Google Play services on the device. It answers that Play services
// is present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
