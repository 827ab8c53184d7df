// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: moves and zooms its MapView
// at once, without animation.
package com.google.android.maps;

import android.os.Handler;
import android.os.Looper;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void animateTo(GeoPoint point, Runnable whenDone) {
		setCenter(point);
		// The runnable runs on a later turn of the main looper, not when an animation ends as it
		// does in the library.
		new Handler(Looper.getMainLooper()).post(whenDone);
	}
}
