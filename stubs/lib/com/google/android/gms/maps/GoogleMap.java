// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services' map, which can't be
// had here (no Play services under Robolectric). It keeps the camera position; a camera move sets
// it and, once the main looper runs, tells the camera-idle listener that the camera has stopped.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean myLocationEnabled;
    private boolean idlePending;
    private final Runnable cameraStopped = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (onCameraIdleListener != null)
                onCameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // A new move before the camera has stopped replaces the previous one: one idle call follows.
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (!idlePending) {
            idlePending = true;
            handler.post(cameraStopped);
        }
    }

    void release() {
        handler.removeCallbacks(cameraStopped);
        idlePending = false;
        onCameraIdleListener = null;
    }
}
