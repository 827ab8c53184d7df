/*
 * Acts on the choice made in the start-point dialog: use the current location, pick a point on the
 * map, search the map, or choose a saved favorite. Each choice is also logged as a page view on
 * the tracker.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

final class StartOptionClickListener implements DialogInterface.OnClickListener{

	final DrivingDirectionsActivity activity;

	StartOptionClickListener(DrivingDirectionsActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * 
	 * @param dialog DialogInterface
	 * @param which int
	 */

	public final void onClick(DialogInterface dialog, int which) {

		Intent intent;

		// Only list[0] is used, as the start field's text when the current location is chosen.
		String[] list = activity.selfRef.getResources().getStringArray(R.array.s30_dialog_start_item);

		switch (which) {
			case 0 :
				activity.tracker.trackPage("app/drs/GPS");
				// Loc
				GeoPoint point = activity.getCurrentLocation();
				// With no location fix, the start point stays unchanged and only an error toast
				// appears.
				if (point == null) {
					Toast.makeText(activity.appContext, activity
							.getString(R.string.s30_error_3),
							Toast.LENGTH_LONG).show();

				} else {
					activity.startPoint = point;
					activity.startEdit.setText(list[0]);
					activity.placePin(activity.startPoint);
					DrivingDirectionsActivity.markStartAddressPicked(activity);
				}

				break;

			case 1 :
				activity.tracker.trackPage("app/drs/map");

				// Choices 1 and 2 both hide the search panel so the map can be used; choice 2 also
				// opens the search area.
				DrivingDirectionsActivity.hideSearchPanel(activity);

				Toast.makeText(activity.appContext, activity
						.getString(R.string.s30_hint1), Toast.LENGTH_LONG)
						.show();

				break;

			case 2 :
				activity.tracker.trackPage("app/drs/mapsearch");

				/*
				 * search
				 */
				DrivingDirectionsActivity.hideSearchPanel(activity);

				activity.showSearchArea();

				Toast.makeText(activity.appContext, activity
						.getString(R.string.s30_hint1), Toast.LENGTH_LONG)
						.show();

				break;

			case 3 : 
				activity.tracker.trackPage("app/drs/fav");

				/* Favorite */
				intent = new Intent(activity, FavoriteListActivity.class);
				// This prevPage makes a row tap send back the store's position and name as a
				// result. The request code here is 100, while the goal-point chooser uses 200.
				intent.putExtra("prevPage", "DrivingDirections");

				GeoPoint nowPoint = activity.getCurrentLocation();

				// Without a fix, no lon or lat extras are sent to the favorites screen.
				if (nowPoint != null) {
					intent.putExtra("lon", nowPoint.getLongitudeE6());
					intent.putExtra("lat", nowPoint.getLatitudeE6());
				}

				/* 戻り値を求める画面遷移 */
				activity.startActivityForResult(intent, 100);

				break;
		}
	}
}
