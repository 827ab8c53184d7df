/*
 * Handles a tap on a favorites row or on its checkbox. If the list was opened from the
 * driving-directions screen, the tap returns the store's position and name to the caller and
 * closes the list. Otherwise, a checkbox tap toggles the item's checked flag, and any other tap
 * opens the store on the map screen.
 */
package com.jalriro.noe.eneosNavi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

final class FavoriteRowClickListener implements View.OnClickListener {

    final FavoriteListAdapter adapter;
	private View view;
	private int position;

	FavoriteRowClickListener(FavoriteListAdapter adapter, int position, View view) {
	    this.adapter = adapter;
		this.position = position;
		this.view = view;
	}

	public final void onClick(View v) {

		CheckBox check = (CheckBox) view.findViewById(R.id.favoriteCheck);

		FavoriteItem fav = (FavoriteItem) adapter.activity.favorites.get(position);

		if (adapter.activity.prevPage.equals("DrivingDirections")) {
			/* 起点・目的地設定からのActivity呼び出し */
			Intent intent = new Intent();
			// Degrees are sent as microdegree ints; for example, 139.7 becomes 139700000.
			intent.putExtra("lon",(int)( fav.longitude * 1E6));
			intent.putExtra("lat", (int)(fav.latitude * 1E6));
			intent.putExtra("name", fav.name);
			adapter.activity.setResult(Activity.RESULT_OK, intent);
			adapter.activity.finish();
		} else {

			if ( v == check ) {

				boolean checked = ! fav.checked;

				fav.checked = checked;

				// The item is written back at its position because getView reads the checkbox
				// state from activity.favorites.
				adapter.activity.favorites.set(position, fav);

				check.setChecked(checked);

				return;
			}

			/* MappActivity への呼び出し */
			Intent intent = new Intent(adapter.activity, MappActivity.class);

			/* 遷移元Activity */
			intent.putExtra("prevPage", "Favorite");

			/* 店舗情報取得処理 */
			intent.putExtra("StoreData", fav);

			/* 現在地取得処理 */
			intent.putExtra("lon", adapter.activity.longitude);
			intent.putExtra("lat", adapter.activity.latitude);

			adapter.activity.startActivity(intent);
		}
	}
}
