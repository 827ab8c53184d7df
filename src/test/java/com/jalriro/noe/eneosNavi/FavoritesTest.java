/*
 * Tests of the favourites list and FavoriteDao. Rows are stored through the DAO a few milliseconds
 * apart so their creation times differ. The list is opened from the map menu or straight from an
 * intent, and a row tap's intent is replayed with openMapOn to open the map on that store.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalriro.noe.eneosNavi.db.FavoriteDao;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoritesTest extends AppTestBase {

	static FavoriteItem favorite(int id, String name, double lat, double lon) {
		FavoriteItem item = new FavoriteItem();
		item.id = id;
		item.name = name;
		item.address = "東京都";
		item.latitude = lat;
		item.longitude = lon;
		return item;
	}

	/** Stores 八重洲, 東京駅前 and 丸の内 in that order, so the newest first is 丸の内, 東京駅前, 八重洲. */
	static void storeFavorites() {
		FavoriteDao dao = new FavoriteDao(context());
		dao.insertFavorite(favorite(102, "八重洲SS", 35.6805, 139.7700));
		sleep();
		dao.insertFavorite(favorite(101, "東京駅前SS", 35.6800, 139.7660));
		sleep();
		dao.insertFavorite(favorite(103, "丸の内SS", 35.6835, 139.7645));
	}

	private static void sleep() {
		try {
			// 5 ms between inserts gives each row a distinct creation time, which the newest-first
			// order depends on.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static List<String> names(FavoriteListActivity list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FavoriteRowItem) adapter.getItem(i)).name);
		}
		return names;
	}

	/** Opens the map on a favourite the way the list's intent does. */
	private static MappActivity openMapOn(Intent intent) {
		MappActivity map = Robolectric.buildActivity(MappActivity.class, intent).setup().get();
		settle();
		return map;
	}

	private static void sortBy(FavoriteListActivity list, int choice) {
		list.findViewById(R.id.sortBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog item only selects the order; OK applies it, and settling lets the re-sort
		// finish.
		shadowOf(dialog).clickOnItem(choice);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void favouritesListSortsRemovesAndOpensTheMapOnOne() {
		storeFavorites();
		MappActivity map = openMap(LAT, LON);
		// Menu item 3 opens the favourites list with the current position.
		shadowOf(map).clickMenuItem(3);
		ActivityController<FavoriteListActivity> controller = next(map, FavoriteListActivity.class);
		FavoriteListActivity list = controller.get();
		assertEquals(List.of("丸の内SS", "東京駅前SS", "八重洲SS"), names(list));
		// Row 1 is 東京駅前SS, about 171 m from LAT, LON, so its distance text begins with 1.
		assertTrue(((FavoriteRowItem) list.getListAdapter().getItem(1)).distance.startsWith(string(R.string.s07_distance) + "1"));

		// Choice 2 gives the exact reverse of choice 0, and choice 1 brings back the newest-first
		// order the list opened with.
		sortBy(list, 0);
		assertEquals(List.of("丸の内SS", "八重洲SS", "東京駅前SS"), names(list));
		sortBy(list, 2);
		assertEquals(List.of("東京駅前SS", "八重洲SS", "丸の内SS"), names(list));
		sortBy(list, 1);
		assertEquals(List.of("丸の内SS", "東京駅前SS", "八重洲SS"), names(list));

		View row = list.getListAdapter().getView(2, null, list.getListView());
		// Row 2 is 八重洲SS, id 102; after checking it, the test reads the DAO only once the list has
		// paused and stopped, and by then that row is gone.
		row.findViewById(R.id.favoriteCheck).performClick();
		list.getListAdapter().getView(1, null, list.getListView()).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("Favorite", intent.getStringExtra("prevPage"));
		controller.pause().stop();
		settle();
		assertNull(new FavoriteDao(context()).findFavorite(102));
		assertEquals(2, new FavoriteDao(context()).listFavorites("create_time").size());

		MappActivity onFavorite = openMapOn(intent);
		View balloon = onFavorite.mapView.findViewById(R.id.baloonbg);
		assertEquals("東京駅前SS", ((TextView) balloon.findViewById(R.id.label)).getText().toString());
		// Opened on a favourite, the map shows that store's balloon without a tap.
		assertEquals(View.VISIBLE, ((View) balloon.getParent()).getVisibility());
	}

	@Test
	public void aFavouriteOpenedWithoutAFixShowsItsDistanceFromTheListsPosition() {
		storeFavorites();
		// Opened as from the map, with its position in microdegrees as extras, but without any
		// simulated GPS location.
		Intent fromMap = new Intent(context(), FavoriteListActivity.class).putExtra("prevPage", "Map")
				.putExtra("lat", (int) (LAT * 1E6)).putExtra("lon", (int) (LON * 1E6));
		FavoriteListActivity list = Robolectric.buildActivity(FavoriteListActivity.class, fromMap).setup().get();
		settle();
		list.getListAdapter().getView(1, null, list.getListView()).performClick();
		MappActivity map = openMapOn(shadowOf(list).getNextStartedActivity());
		assertNull(map.getMyLocation());
		TextView range = (TextView) map.mapView.findViewById(R.id.range);
		// 171.0m is the distance from LAT, LON to 東京駅前SS at 35.68, 139.766, shown in metres since
		// it is under 1000.
		assertEquals(string(R.string.s03_baloon_range) + "171.0m", range.getText().toString());
	}

	@Test
	public void daoFindsInsertsOnceDeletesAndListsNewestFirst() {
		FavoriteDao dao = new FavoriteDao(context());
		assertNull(dao.findFavorite(101));
		assertTrue(dao.insertFavorite(favorite(101, "東京駅前SS", 35.68, 139.766)));
		// A second insert with the same id still returns true but keeps the first row's name and
		// position.
		assertTrue(dao.insertFavorite(favorite(101, "別の名前", 0, 0)));
		assertEquals("東京駅前SS", dao.findFavorite(101).name);
		assertEquals(35.68, dao.findFavorite(101).latitude, 1E-9);
		sleep();
		dao.insertFavorite(favorite(102, "八重洲SS", 35.6805, 139.77));
		List<FavoriteItem> all = dao.listFavorites("create_time");
		assertEquals(2, all.size());
		// 102 was stored after the pause, so it lists first.
		assertEquals(102, all.get(0).id);
		assertTrue(dao.deleteFavorite(101));
		assertNull(dao.findFavorite(101));
		// Deleting an id that is already gone also returns true.
		assertTrue(dao.deleteFavorite(101));
		assertEquals(1, dao.listFavorites("create_time").size());
	}
}
