/*
 * Centers the driving-directions map on the address the user picks from the geocoder's match list.
 * It converts the address's degrees into the microdegree integers that GeoPoint needs.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;
import android.location.Address;

import com.google.android.maps.GeoPoint;

final class AddressSelectListener implements DialogInterface.OnClickListener{

    final GeocodeTask2 task;

    AddressSelectListener(GeocodeTask2 task)
    {
        super();
        this.task = task;
    }

	/**
	 * new DialogInterface.OnClickListenerでリスナを定義
	 * 
	 * @param dialog DialogInterface
	 * @param which int
	 */

	public void onClick(DialogInterface dialog, int which) {

		// which is the tapped row's index. The dialog rows were built from results in the same
		// order, so it selects the matching address.
		Address address = (Address) task.results.get(which);
		// For example, 35.681236 degrees becomes 35681236.
		int latitude = (int) (address.getLatitude() * 1E6);
		int longitude = (int) (address.getLongitude() * 1E6);
		GeoPoint point = new GeoPoint(latitude, longitude);
		task.activity.centerMap(point);
	}
}
