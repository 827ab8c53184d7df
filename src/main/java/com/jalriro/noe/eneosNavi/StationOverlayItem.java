/*
 * A map marker carrying only a position, with an empty title and snippet.
 */
package com.jalriro.noe.eneosNavi;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public final class StationOverlayItem extends OverlayItem {

	public StationOverlayItem(GeoPoint geopoint) {
		super(geopoint, "", "");
	}
}
