/*
 * Turns finished map drags into a delayed re-search around the new centre. onTouchEvent notes the
 * centre on each press. On a release after the centre moved, it posts a MapViewRefresher to run
 * 500 ms later and cancels any earlier one through release. setActivity must run before the first
 * touch reaches the view, because every touch asks the activity about the balloon.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * The map screen's MapView. When a drag that moved the map ends, it stops following my position and
 * searches again around the new centre after a short delay; a new drag replaces a pending search.
 * While the balloon is highlighted, touches are not the map's.
 */
public class CustomMapView extends MapView {

	MappActivity activity;
	private MapViewRefresher refresher;
	/**
	 * Map centre at the last press the map handled; a release that finds the same centre, as after
	 * a plain tap, schedules nothing.
	 */
	private GeoPoint dragStartCenter;

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(MappActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on the highlighted balloon opens the store detail; the map takes no part in it.
		if (activity.isBalloonHighlighted()) {
			return false;
		}
		// The map processes the event first, so on release getMapCenter already includes the drag.
		boolean handled = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragStartCenter = getMapCenter();
		} else if (event.getAction() == MotionEvent.ACTION_UP && dragStartCenter != null
				&& !dragStartCenter.equals(getMapCenter())) {
			// Moving the map by hand ends following my position until Locate is pressed again.
			if (activity.isSearching()) {
				activity.clearSearchFlag();
			}
			// Cancelling first keeps at most one search pending: a second drag released 300 ms
			// after the first gives a single search, 500 ms after the second release.
			release();
			refresher = new MapViewRefresher(this);
			postDelayed(refresher, 500L);
		}
		return handled;
	}

	/**
	 * 保留中の再検索を取り消す。
	 */
	public void release() {
		if (refresher != null) {
			removeCallbacks(refresher);
			refresher = null;
		}
	}

	static void redraw(CustomMapView mapView) {
		mapView.invalidate();
	}
}
