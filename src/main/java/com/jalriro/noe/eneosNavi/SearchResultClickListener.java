/*
 * Recentres the map on the geocoded address the user taps in the search result list, then calls
 * the activity's searchAt, as a single-hit search does.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;
import android.location.Address;

import com.google.android.maps.GeoPoint;

/**
 * キーワード検索結果のリストをタップした場合の位置表示
 * 
 */
final class SearchResultClickListener implements DialogInterface.OnClickListener {

	/** 検索タスク */
	final AddressSearchTask searchTask;
	
	SearchResultClickListener(AddressSearchTask st) {
		searchTask = st;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the tapped row and indexes results in the sorted order the labels were built
		// from.
		Address a = (Address) searchTask.results.get(which);
		int latitude = (int)(a.getLatitude() * 1000000);
		int longitude = (int)(a.getLongitude() * 1000000);
		GeoPoint point = new GeoPoint(latitude, longitude);
		searchTask.mapController.setCenter(point);
		searchTask.activity.searchAt(-1, -1);
	}
}
