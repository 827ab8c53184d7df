/*
 * Shows the stored favorites as a list, with distances when the caller passes a point, and lets
 * the user re-sort them through a single-choice dialog. onCreate starts a FavoriteLoadTask that
 * asks for the favorites ordered by creation time. setFavorites receives a loaded list and fills
 * the favorites field, which sortFavorites and refreshList read to rebuild the adapter. When the
 * screen stops, unless it was opened from DrivingDirections, each favorite is written back through
 * its own task, chosen by its checked flag.
 */
package com.jalriro.noe.eneosNavi;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;
import com.jalriro.noe.eneosNavi.db.FavoriteLoadTask;
import com.jalriro.noe.eneosNavi.db.FavoriteResult;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;
import com.jalriro.noe.eneosNavi.utils.LogoNoticeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteListActivity extends ListActivity implements View.OnClickListener {

	private FavoriteLoadTask loadTask;
	private GeoPoint currentPoint;
	private Button sortButton, mapButton;
	private AlertDialog sortDialog;
	int latitude, longitude;
	List favorites;
	private List displayList;
	int sortMode;

	AnalyticsTracker tracker;
	String prevPage;

	/**
	 * Takes the loaded list as given, numbers each item by its place in it so that the date sort
	 * gives this order back, and marks every item checked through refreshList(true).
	 */
	public final void setFavorites(List favorites) {
		this.favorites = favorites;
		for (int i = 0; i < favorites.size(); i++) {
			((FavoriteItem) favorites.get(i)).index = i;
		}
		this.refreshList(true);
	}

	// 選択中の並べ替え方法でお気に入りを並べ替え、一覧を作り直す。
	static void sortFavorites(FavoriteListActivity activity) {
		// sortMode follows the dialog's choice: 0 sorts with FavoriteNameComparator, 1 with
		// FavoriteIndexComparator and 2 with FavoriteDistanceComparator. Each choice records its
		// own analytics page; any other value leaves the order alone and records nothing.
		switch (activity.sortMode) {
		case 0:
			Collections.sort(activity.favorites, new FavoriteNameComparator(activity));
			activity.tracker.trackPage("menu/favorite/name/");
			break;
		case 1:
			Collections.sort(activity.favorites, new FavoriteIndexComparator(activity));
			activity.tracker.trackPage("menu/favorite/data/");
			break;
		case 2:
			Collections.sort(activity.favorites, new FavoriteDistanceComparator(activity));
			activity.tracker.trackPage("menu/favorite/near/");
			break;
		default:
			break;
		}
		// Passing false keeps each item's checked flag as the user left it.
		activity.refreshList(false);
	}

	/**
	 * Builds a fresh row list on every call and replaces the adapter, so the rows follow the
	 * current order of favorites.
	 */
	private void refreshList(boolean needFlip) {
		displayList = new ArrayList();
		String distance = "";
		for (int count = 0; count < this.favorites.size(); ++count) {
			FavoriteItem item = (FavoriteItem) this.favorites.get(count);
			distance = "";
			// A zero latitude or longitude, which is the intent's default when the extra is
			// absent, skips the distance and leaves the label empty.
			if ((this.longitude != 0) && (this.latitude != 0)) {
				// Item coordinates are in degrees and GeoPoint takes integer microdegrees. For
				// example, 35.5 becomes 35500000, and the cast drops any fraction beyond six
				// places.
				int latitude = (int) (item.latitude * 1E6);
				int longitude = (int) (item.longitude * 1E6);
				GeoPoint pointDest = new GeoPoint(latitude, longitude);
				// The distance is kept on the item as well as shown, so it outlives this row list.
				item.distance = GeoUtils.distanceMeters(currentPoint, pointDest);
				distance = getString(R.string.s07_distance)
						+ GeoUtils.formatDistance(item.distance);
			}
			// Only the first fill marks items checked; a re-sort passes false, so items the user
			// unchecked stay unchecked.
			if (needFlip) {
				item.checked = true;
			}
			displayList.add(new FavoriteRowItem(this, distance, item.name, item.address));
		}
		setListAdapter(new FavoriteListAdapter(this, this, displayList));
	}

	public void onClick(View btn) {
		if (btn == sortButton) {
			sortDialog.show();
		} else if (btn == mapButton) {
			this.finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite);

		// ロゴの押下処理。
		Button logo = (Button) findViewById(R.id.logo);
		logo.setOnClickListener(new LogoNoticeDialog(this));

		Intent i = getIntent();
		prevPage = i.getStringExtra("prevPage");
		// 座標を取得。
		longitude = i.getIntExtra("lon", 0);
		latitude = i.getIntExtra("lat", 0);
		currentPoint = new GeoPoint(latitude, longitude);
		// Starts at 1 to match the dialog's preselected index and the creation-time order the
		// first load asks for.
		sortMode = 1;
		loadTask = new FavoriteLoadTask(this, 1);

		// Type 1 with the text create_time is the load request. Types 2 and 3 are the per-item
		// requests made in onStop.
		FavoriteResult sortToLoad = new FavoriteResult();
		sortToLoad.type = 1;
		sortToLoad.text = "create_time";
		loadTask.execute(sortToLoad);
		// 並べ替えボタン。
		sortButton = (Button) this.findViewById(R.id.sortBtn);
		sortButton.setOnClickListener(this);
		// 地図ボタン。
		mapButton = (Button) this.findViewById(R.id.mapBtn);
		mapButton.setOnClickListener(this);

		// Callers must supply a prevPage extra, since equals is called on it here and again in
		// onStop.
		if (prevPage.equals("DrivingDirections") == true) {
			// DrivingDirections からの遷移時はマップボタンを非表示にする。
			mapButton.setVisibility(View.GONE);
		}

		// 並べ替えpopupの生成。
		AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(this);

		sortDialogBuilder.setIcon(android.R.drawable.ic_menu_more);
		sortDialogBuilder.setTitle(R.string.s07_sortdialog_title);
		// Index 1 is preselected so that the dialog opens on the starting sortMode.
		sortDialogBuilder
				.setSingleChoiceItems(
						getResources().getStringArray(R.array.s07_sortdialog_item), 1, new FavoriteSortSelectListener(this));
		sortDialogBuilder.setPositiveButton(R.string.s07_sortdialog_btn_ok,
				new FavoriteConfirmListener(this));
		sortDialogBuilder.setNegativeButton(R.string.s07_sortdialog_btn_cancel,
				new NoOpClickListener3(this));

		sortDialogBuilder.setCancelable(true);

		this.sortDialog = sortDialogBuilder.create();

		// sortFavorites uses this tracker, and onDestroy dispatches and then stops it.
		tracker = new AnalyticsTracker(this.getApplicationContext());
	}

	public void onDestroy() {
		super.onDestroy();

		tracker.dispatch();
		tracker.stop();
	}

	public void onStart() {
		super.onStart();
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();

		// Runs on every stop, not only when the screen finishes, so each time the user leaves this
		// screen the items are written again.
		if (prevPage.equals("DrivingDirections") == false) {
			// DrivingDirections 以外からの遷移時は保存処理を呼ぶ。
			for (int c = 0; c < favorites.size(); c++) {
				FavoriteItem item = (FavoriteItem) favorites.get(c);
				// チェック済みの項目は種別2、それ以外は種別3で処理する。
				if (item.checked == true) {
					// A separate task is created for each item; the loadTask field ends up
					// referring only to the last one started.
					loadTask = new FavoriteLoadTask(this, 2);
					FavoriteResult pin = new FavoriteResult();
					pin.type = 2;
					pin.favorite = item;
					loadTask.execute(pin);
				} else {
					loadTask = new FavoriteLoadTask(this, 3);
					FavoriteResult pin = new FavoriteResult();
					pin.type = 3;
					pin.favorite = item;
					loadTask.execute(pin);
				}
			}
		}
	}
}
