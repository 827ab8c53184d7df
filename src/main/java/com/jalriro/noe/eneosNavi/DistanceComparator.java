/*
 * Orders FavoriteItem stations by their stored distance, smallest first, by subtracting one
 * distance from the other. StationLoadTask uses it to sort results before they are added to the
 * map.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.Comparator;

final class DistanceComparator implements Comparator {

	final StationLoadTask task;

	DistanceComparator(StationLoadTask task) {
		super();
		this.task = task;
	}

	public final int compare(Object lhs, Object rhs) {
		FavoriteItem item1 = (FavoriteItem) lhs;
		FavoriteItem item2 = (FavoriteItem) rhs;
		return item1.distance - item2.distance;
	}
}
