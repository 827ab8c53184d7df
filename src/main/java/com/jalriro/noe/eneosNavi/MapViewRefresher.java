/*
 * Runs a search through the map view's activity and then redraws that view, so the redraw always
 * comes after the search call.
 */
package com.jalriro.noe.eneosNavi;

final class MapViewRefresher implements Runnable {

	final CustomMapView mapView;
	
	MapViewRefresher(CustomMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 検索を実行してから地図ビューを再描画する。
	 */
	public final void run() {
		mapView.activity.searchAt(-1, -1);
		CustomMapView.redraw(mapView);
	}
}
