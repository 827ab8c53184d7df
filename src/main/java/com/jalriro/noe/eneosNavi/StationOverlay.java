/*
 * Draws loaded stations as map markers and lets a flag filter hide some of them without reloading.
 * allItems keeps every station added since the last clearItems, and visibleItems holds those
 * currently shown. createItem, onTap and size all index visibleItems, so that list changes only
 * together with a populate call that rebuilds the markers. StationLoadTask clears the overlay,
 * adds stations one by one and then calls applyFilter, which rebuilds visibleItems from allItems.
 */
package com.jalriro.noe.eneosNavi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StationOverlay extends ItemizedOverlay {

	private MappActivity activity;
	private List allItems = new ArrayList();
	private MapView mapView;
	private List visibleItems = new ArrayList();

	public StationOverlay(Drawable drawable, MapView mapView,
			MappActivity activity) {
		// Markers are anchored at the bottom centre of the drawable, so its bottom edge sits on
		// the station's point.
		super(boundCenterBottom(drawable));
		this.activity = activity;
		this.mapView = mapView;
		// -1 means no marker is focused; resetting it on each rebuild keeps an old index from
		// pointing into a changed list.
		this.setLastFocusedIndex(-1);
		this.populate();
	}

	public void clearItems() {
		this.allItems.clear();
		this.visibleItems.clear();
		this.setLastFocusedIndex(-1);
		this.populate();
		this.mapView.invalidate();
	}

	public void addItem(FavoriteItem favoriteItem) {
		this.visibleItems.add(favoriteItem);
		this.allItems.add(favoriteItem);
		// Each addition repopulates, so adding n stations rebuilds the markers n times.
		this.populate();
	}

	public void applyFilter(List filterKeys, boolean queryOnlyMode) {
		List filtered = new ArrayList();
		int i = 0;
		do {

			label0: {
				if (i >= this.allItems.size()) {
					this.visibleItems.clear();
					this.visibleItems = filtered;
					// An empty result reports zero through the activity; in queryOnlyMode a
					// non-empty result is also reported, with 0 and false.
					if (this.visibleItems.size() == 0) {
						this.activity.showSearchLoading();
						this.activity.showSearchResult(0, true, false);
					} else if (queryOnlyMode) {
						this.activity.showSearchResult(0, false, false);
					}
					this.setLastFocusedIndex(-1);
					this.populate();
					this.mapView.invalidate();
					return;
				}
				FavoriteItem item = (FavoriteItem) this.allItems
						.get(i);
				// An empty key list keeps every item.
				if (filterKeys.size() == 0) {
					filtered.add(item);
					break label0;
				}
				// an item is kept only if it has every requested flag
				int matches = 0;
				for (Iterator iterator = filterKeys.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					if (item.getFlag(key) != 0) {
						matches++;
					}
				}

				// With keys {a, b} and an item whose flag b is 0, matches is 1 and the item is dropped.
				if (!filtered.contains(item) && filterKeys.size() == matches) {
					filtered.add(item);
				}
			}
			i++;
		} while (true);
	}

	protected OverlayItem createItem(int index) {
		// GeoPoint takes latitude first, in micro-degrees, so 35.5 degrees becomes 35500000.
		int x = (int) (((FavoriteItem) this.visibleItems.get(index)).longitude * 1000000D);
		int y = (int) (((FavoriteItem) this.visibleItems.get(index)).latitude * 1000000D);
		GeoPoint geopoint = new GeoPoint(y, x);
		return new StationOverlayItem(geopoint);
	}

	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		super.draw(canvas, mapview, shadow);
	}

	/**
	 * The tapped index refers to visibleItems, the list that createItem built markers from.
	 */
	protected boolean onTap(int index) {
		FavoriteItem item = (FavoriteItem) this.visibleItems
				.get(index);
		this.activity.showStoreBalloon(item);
		return true;
	}

	public int size() {
		return this.visibleItems.size();
	}
}
