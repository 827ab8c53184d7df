package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.Comparator;

final class DistanceComparator implements Comparator {

	final StationLoadTask task;

	DistanceComparator(StationLoadTask stationloadtask) {
		super();
		task = stationloadtask;
	}

	/**
	 * Sorts ascending by distance, nearest first; equal distances compare as 0.
	 */
	public final int compare(Object obj, Object obj1) {
		FavoriteItem gs = (FavoriteItem) obj;
		FavoriteItem gs1 = (FavoriteItem) obj1;
		return gs.distance - gs1.distance;
	}
}
