// Stand-in for com.google.android.gms.maps.MapView of Google Play services' map, which can't be had
// here (no Play services under Robolectric). A plain view holding one GoogleMap, handed to
// getMapAsync callers from the main looper; no map tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null)
            map = new GoogleMap();
        final GoogleMap readyMap = map;
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                pendingCallbacks.remove(this);
                callback.onMapReady(readyMap);
            }
        };
        pendingCallbacks.add(ready);
        handler.post(ready);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        for (Runnable pending : pendingCallbacks)
            handler.removeCallbacks(pending);
        pendingCallbacks.clear();
        if (map != null) {
            map.release();
            map = null;
        }
    }
}
