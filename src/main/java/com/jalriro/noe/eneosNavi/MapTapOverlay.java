/*
 * Turns taps on the driving-directions map into actions. A confirmed single tap shows a balloon at
 * the tapped geographic point, and a double tap zooms in. Each touch is passed to a
 * GestureDetector, and each gesture callback returns false, so the map keeps its normal handling.
 */
package com.jalriro.noe.eneosNavi;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class MapTapOverlay extends Overlay implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener  {

	final DrivingDirectionsActivity activity;

	private GestureDetector gestureDetector = null;

	private DrivingDirectionsActivity controller;

	private MapView mapView;

	public MapTapOverlay(DrivingDirectionsActivity activity, DrivingDirectionsActivity controller, MapView mapView)
	{
		this.activity = activity;
		// This object also implements OnDoubleTapListener, so the detector uses it for double taps
		// too.
		gestureDetector = new GestureDetector(this);
		this.controller = controller;
		this.mapView = mapView;
	}

	@Override
    public final boolean onDoubleTap(MotionEvent e) {
		controller.zoomInMap();
		return false;
	}

	@Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
    public final boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
    public final void onLongPress(MotionEvent e) {
	}

	@Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
    public final void onShowPress(MotionEvent e) {
	}

	@Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
		// Screen pixels are converted to a GeoPoint through the map's current projection, so the
		// result depends on the present zoom and scroll position.
		GeoPoint p = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
		controller.showBalloon(p);
		return false;
	}

	@Override
    public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
    public final boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p,mapView);
	}

	@Override
    public final boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The detector's return value is ignored, and the event still goes on to the default
		// overlay handling.
		gestureDetector.onTouchEvent(e);
		return super.onTouchEvent(e, mapView);
	}
}
