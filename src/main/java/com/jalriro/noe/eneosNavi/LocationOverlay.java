package com.jalriro.noe.eneosNavi;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Location overlay bound to a map view.
 */
public final class LocationOverlay extends MyLocationOverlay {
    /**
     * Instance of related mapview.
     */
    private MapView mapView;

    /**
     * Constructor.
     */
    public LocationOverlay(Context context, MapView mapView) {
        // Hands the map view to MyLocationOverlay and keeps a reference of its own.
        super(context, mapView);

        this.mapView = mapView;
    }
}
