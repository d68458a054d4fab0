// Stand-in for mumayank.com.airlocationlibrary.AirLocation (library air-location), which no
// registry here serves. It asks for ACCESS_FINE_LOCATION, then reads the device location from
// LocationManager (the newest last known GPS or network fix, else the next update) and reports
// it, or the reason it could not, to the callback. The caller forwards
// onRequestPermissionsResult and onActivityResult.
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AirLocation {

    public interface Callback {
        void onSuccess(ArrayList<Location> locations);

        void onFailure(LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum {
        PERMISSION_DENIED,
        LOCATION_PROVIDER_DISABLED,
        LOCATION_UNAVAILABLE
    }

    private static final int PERMISSION_REQUEST_CODE = 2121;
    private static final long ONE_TIME_TIMEOUT_MILLIS = 30000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Activity activity;
    private final Callback callback;
    private final boolean isLocationRequiredOnlyOneTime;
    private final long locationInterval;
    private final String toastTextWhenPermissionsPermanentlyDenied;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> listeners = new ArrayList<>();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            callback.onFailure(LocationFailedEnum.LOCATION_UNAVAILABLE);
        }
    };
    private LocationManager locationManager;

    public AirLocation(Activity activity, Callback callback, boolean isLocationRequiredOnlyOneTime,
                       long locationInterval, String toastTextWhenPermissionsPermanentlyDenied) {
        this.activity = activity;
        this.callback = callback;
        this.isLocationRequiredOnlyOneTime = isLocationRequiredOnlyOneTime;
        this.locationInterval = locationInterval;
        this.toastTextWhenPermissionsPermanentlyDenied = toastTextWhenPermissionsPermanentlyDenied;
    }

    public void start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readLocation();
            return;
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(activity, toastTextWhenPermissionsPermanentlyDenied, Toast.LENGTH_LONG).show();
        }
        deliverFailure(LocationFailedEnum.PERMISSION_DENIED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No screen is started for a result here (no location-settings flow), so nothing to do.
    }

    private void readLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> enabled = new ArrayList<>();
        if (locationManager != null) {
            for (String provider : PROVIDERS) {
                try {
                    if (locationManager.isProviderEnabled(provider))
                        enabled.add(provider);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        if (enabled.isEmpty()) {
            deliverFailure(LocationFailedEnum.LOCATION_PROVIDER_DISABLED);
            return;
        }
        try {
            Location newest = null;
            for (String provider : enabled) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime()))
                    newest = last;
            }
            if (newest != null) {
                deliverSuccess(newest);
                if (isLocationRequiredOnlyOneTime)
                    return;
            }
            for (String provider : enabled) {
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        if (isLocationRequiredOnlyOneTime) {
                            stopUpdates();
                            handler.removeCallbacks(timeout);
                        }
                        callback.onSuccess(listOf(location));
                    }
                };
                listeners.add(listener);
                locationManager.requestLocationUpdates(provider, locationInterval, 0f, listener,
                        Looper.getMainLooper());
            }
            if (isLocationRequiredOnlyOneTime)
                handler.postDelayed(timeout, ONE_TIME_TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            stopUpdates();
            deliverFailure(LocationFailedEnum.PERMISSION_DENIED);
        }
    }

    private void stopUpdates() {
        if (locationManager != null) {
            for (LocationListener listener : listeners)
                locationManager.removeUpdates(listener);
        }
        listeners.clear();
    }

    private static ArrayList<Location> listOf(Location location) {
        ArrayList<Location> locations = new ArrayList<>();
        locations.add(location);
        return locations;
    }

    // Results reach the callback from the main looper, after start() has returned.
    private void deliverSuccess(final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(listOf(location));
            }
        });
    }

    private void deliverFailure(final LocationFailedEnum reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(reason);
            }
        });
    }
}
