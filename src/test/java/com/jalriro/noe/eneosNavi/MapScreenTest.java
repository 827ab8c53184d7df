/*
 * End-to-end tests of the splash and map screen against ApiServer data. They cover start-up
 * database and agreement, flag and icon sync, news, nearby and address search, drag and locate,
 * icon filtering, the store balloon, the menu, Back handling and the twenty-hour resync. Each test
 * starts from openMap or launch and drives views and menu items directly. advance moves the main
 * looper's clock past the screen's delayed steps. Counts such as three pins rely on the server's
 * data around LAT, LON.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapScreenTest extends AppTestBase {

	@Test
	public void startCreatesTheDatabaseAndOpensTheMapAfterOneSecond() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())).setup().get();
		settle();
		// The splash marks the database as created in its preferences, and the database file
		// exists right after start-up.
		assertTrue(prefs(R.string.s01_preferendce_name).getBoolean(string(R.string.s01_preferendce_dbkey), false));
		assertTrue(context().getDatabasePath("eneosnavidb").exists());
		// At 900 ms nothing has started; the map intent appears only once the full second has
		// passed, and the splash then finishes itself.
		advance(900);
		assertNull(shadowOf(main).getNextStartedActivity());
		advance(100);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MappActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Main", map.getStringExtra("prevPage"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheSplashAndComingBackStillOpensTheMap() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Time spent stopped does not count: the map starts only after a full second in the
		// foreground again.
		controller.pause().stop();
		advance(1000);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.restart().start().resume();
		advance(1000);
		assertEquals(MappActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void agreementIsAskedUntilAgreed() {
		giveFix(LAT, LON);
		launch();
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		// The agreement can't be dismissed by cancelling; only accepting it stores the agreed
		// flag.
		assertFalse(shadowOf(agreement).isCancelable());
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(prefs(R.string.s02_preferendce_name).getBoolean(string(R.string.s02_preferendce_key), false));
		// A second launch shows no new dialog once the flag is stored.
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void openingTheMapSyncsFlagsAndIconsAndBuildsTheFilter() {
		MappActivity map = openMap(LAT, LON);
		// The stored data version, 3, also names the cache folder data/datever_3 that holds the
		// flag JSON and the five icon images.
		assertEquals("3", prefs(R.string.s02_preferendce_name).getString(string(R.string.s02_data_ver), null));
		assertTrue(prefs(R.string.s02_preferendce_name).getLong(string(R.string.s02_data_settime), 0) > 0);
		// category order by category_no, without duplicates
		assertEquals("サービス,設備,カード", prefs(R.string.s02_preferendce_name).getString("category", null));
		File dir = new File(map.getFilesDir(), "data/datever_3");
		assertTrue(new File(dir, "getSSFlag.json").exists());
		for (String icon : new String[] { "self.png", "card.png", "24h.png", "wash.png", "shop.png" }) {
			assertTrue(icon, new File(dir, icon).exists());
		}
		// One view per icon in the filter strip; the strip's open button shows once it is built.
		assertEquals(5, ((LinearLayout) map.findViewById(R.id.bsaScrollIconArea)).getChildCount());
		assertEquals(View.VISIBLE, map.browseSlideInButton.getVisibility());

		// a second Reload while the first one's icons download runs one chain, not two
		shadowOf(map).clickMenuItem(1);
		shadowOf(map).clickMenuItem(1);
		settle();
		assertEquals(5, ((LinearLayout) map.findViewById(R.id.bsaScrollIconArea)).getChildCount());
	}

	@Test
	public void newsCountShowsAndTheNewsButtonOpensTheList() {
		MappActivity map = openMap(LAT, LON);
		TextView count = (TextView) map.findViewById(R.id.newsCountTxt);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("4", count.getText().toString());
		assertTrue(new File(map.getFilesDir(), "news.json").exists());
		map.findViewById(R.id.newsBtn).performClick();
		assertEquals(NewsListActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, count.getVisibility());
	}

	@Test
	public void stationsInViewShowAsPinsAndPanningOrZoomingSearchesAgain() {
		MappActivity map = openMap(LAT, LON);
		// the first locate runs a nearby search: zoomed out from 18 until two or more stations show
		assertEquals(16, map.mapView.getZoomLevel());
		assertEquals(3, map.pinOverlay.size());
		assertEquals("3", ((TextView) map.findViewById(R.id.serachresultcount)).getText().toString());
		assertEquals(string(R.string.s03_search_01), ((TextView) map.findViewById(R.id.serachresult01)).getText().toString());

		drag(map.mapView, -100, 0);
		// Dragging 100 px left moves the centre east; 600 ms covers CustomMapView's 500 ms delay,
		// and the re-search there finds two stations.
		advance(600);
		assertTrue(map.mapView.getMapCenter().getLongitudeE6() > (int) (LON * 1E6));
		assertEquals(2, map.pinOverlay.size());

		ZoomControls zoom = (ZoomControls) map.mapView.getZoomButtonsController().getZoomControls();
		View zoomOut = zoom.getChildAt(0);
		// Three zoom-outs from 16 reach 13, where the search shows no pins and toasts
		// s03_error_zoom instead.
		for (int i = 0; i < 3; i++) {
			zoomOut.performClick();
		}
		advance(500);
		assertEquals(13, map.mapView.getZoomLevel());
		assertEquals(0, map.pinOverlay.size());
		assertEquals(string(R.string.s03_error_zoom), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locateMovesToMyPositionAndSearchesThere() {
		MappActivity map = openMap(LAT, LON);
		// A drag first moves the map away so that Locate has something to undo.
		drag(map.mapView, 200, 200);
		advance(600);
		map.findViewById(R.id.locateBtn).performClick();
		settle();
		assertEquals(point(LAT, LON), map.mapView.getMapCenter());
		assertEquals(3, map.pinOverlay.size());
	}

	@Test
	public void aDragStopsFollowingMyPositionUntilLocateIsPressed() {
		MappActivity map = openMap(LAT, LON);
		map.findViewById(R.id.locateBtn).performClick();
		settle();
		drag(map.mapView, 200, 200);
		advance(600);
		GeoPoint dragged = map.mapView.getMapCenter();
		// The new location is 0.1° north; the centre stays where the drag left it.
		giveFix(LAT + 0.1, LON);
		assertEquals(dragged, map.mapView.getMapCenter());

		// Locate goes to the newest location and resumes following; after 5 s pass, a further
		// location moves the map with it.
		map.findViewById(R.id.locateBtn).performClick();
		settle();
		assertEquals(point(LAT + 0.1, LON), map.mapView.getMapCenter());
		advance(5000);
		giveFix(LAT, LON);
		assertEquals(point(LAT, LON), map.mapView.getMapCenter());
	}

	@Test
	public void locateWithoutAFixGivesAnError() {
		MappActivity map = openMapWithoutFix();
		// Reset so the toast checked is the one from this click, not an earlier one.
		ShadowToast.reset();
		map.findViewById(R.id.locateBtn).performClick();
		assertEquals(string(R.string.s03_error_locate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyZoomsToFourteenWhenFarOutAndZoomsOutUntilTwoStationsShow() {
		MappActivity map = openMap(LAT, LON);
		// From zoom 12, nearby search jumps to 14; from 18 it zooms out in steps, which four 500
		// ms advances let finish, stopping at 16 with three stations.
		map.mapView.getController().setZoom(12);
		map.findViewById(R.id.ssBtn).performClick();
		settle();
		assertEquals(14, map.mapView.getZoomLevel());
		assertTrue(map.pinOverlay.size() >= 2);

		map.mapView.getController().setZoom(18);
		map.findViewById(R.id.ssBtn).performClick();
		for (int step = 0; step < 4; step++) {
			advance(500);
		}
		assertEquals(16, map.mapView.getZoomLevel());
		assertEquals(3, map.pinOverlay.size());
	}

	@Test
	public void addressSearchRecentresOnOneHitAndOffersAChoiceForSeveral() {
		MappActivity map = openMap(LAT, LON);
		map.findViewById(R.id.serachBtn).performClick();
		assertEquals(View.VISIBLE, map.searchAreaLayout.getVisibility());
		EditText field = map.searchInput;
		field.setText("日本橋");
		// Enter in the field submits the search like the search button.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(point(35.684, 139.774), map.mapView.getMapCenter());
		assertTrue(map.pinOverlay.size() > 0);

		field.setText("八重洲");
		map.searchAreaButton.performClick();
		settle();
		// 八重洲 has two geocoder hits; the chosen one's coordinates become the centre.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(1);
		settle();
		assertEquals(point(35.6795, 139.7702), map.mapView.getMapCenter());

		field.setText("存在しない場所");
		map.searchAreaButton.performClick();
		settle();
		assertEquals("存在しない場所" + string(R.string.s03_error_search01), ShadowToast.getTextOfLatestToast());

		// The field still holds the same text; this second press toasts s03_error_search02
		// instead.
		map.searchAreaButton.performClick();
		assertEquals(string(R.string.s03_error_search02), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkedIconsKeepOnlyStationsWithEveryFlagAndCancelShowsAllAgain() {
		MappActivity map = openMap(LAT, LON);
		map.browseSlideInButton.performClick();
		assertEquals(View.VISIBLE, map.browseIconArea.getVisibility());
		// The slide-out button becomes enabled only after 400 ms.
		advance(400);
		assertTrue(map.browseSlideOutButton.isEnabled());

		// Filters combine: 洗車 leaves two stations, and adding セルフ leaves the one that has both
		// flags.
		iconCheckBox(map, "洗車").performClick();
		assertEquals(2, map.pinOverlay.size());
		iconCheckBox(map, "セルフ").performClick();
		assertEquals(1, map.pinOverlay.size());
		map.findViewById(R.id.bsaCancelBtn).performClick();
		assertFalse(iconCheckBox(map, "洗車").isChecked());
		assertEquals(3, map.pinOverlay.size());

		map.browseSlideOutButton.performClick();
		advance(400);
		assertEquals(View.GONE, map.browseIconArea.getVisibility());
		assertEquals(View.VISIBLE, map.browseSlideInButton.getVisibility());
	}

	/**
	 * Finds an icon's checkbox by its title text; fails with the label as message when no icon has
	 * it.
	 */
	private static CheckBox iconCheckBox(MappActivity map, String label) {
		LinearLayout icons = (LinearLayout) map.findViewById(R.id.bsaScrollIconArea);
		for (int i = 0; i < icons.getChildCount(); i++) {
			View icon = icons.getChildAt(i);
			if (label.equals(((TextView) icon.findViewById(R.id.title)).getText().toString())) {
				return (CheckBox) icon.findViewById(R.id.checkbox);
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void tappingAPinShowsItsBalloonAndTheBalloonOpensTheStore() {
		MappActivity map = openMap(LAT, LON);
		tapPin(map, 0);
		View balloon = map.mapView.findViewById(R.id.baloonbg);
		// The balloon's parent layout is what becomes visible; label and range are filled from the
		// tapped store.
		assertEquals(View.VISIBLE, ((View) balloon.getParent()).getVisibility());
		assertEquals("東京駅前SS", ((TextView) balloon.findViewById(R.id.label)).getText().toString());
		assertTrue(((TextView) balloon.findViewById(R.id.range)).getText().toString().startsWith(string(R.string.s03_baloon_range) + "1"));
		// pressed through the map, as a device delivers it: the map does not take the press as a drag
		settle();
		View balloonLayout = (View) balloon.getParent();
		float x = balloonLayout.getLeft() + 5;
		float y = balloonLayout.getTop() + 5;
		GeoPoint center = map.mapView.getMapCenter();
		// CustomMapView returns false while the balloon is highlighted, so the 100 px move does
		// not pan the map; the detail screen receives the whole FavoriteItem as StoreData.
		touch(map.mapView, MotionEvent.ACTION_DOWN, x, y);
		touch(map.mapView, MotionEvent.ACTION_MOVE, x + 100, y);
		touch(map.mapView, MotionEvent.ACTION_UP, x + 100, y);
		assertEquals(center, map.mapView.getMapCenter());
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, ((FavoriteItem) detail.getSerializableExtra("StoreData")).id);
	}

	@Test
	public void menuLogoAndBackWork() {
		giveFix(LAT, LON);
		ActivityController<MappActivity> controller = launch();
		MappActivity map = controller.get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		// Menu item 2 shows the About panel; its close button is enabled only after 400 ms.
		shadowOf(map).clickMenuItem(2);
		assertEquals(View.VISIBLE, map.aboutLayout.getVisibility());
		assertEquals(string(R.string.about_text), aboutText(map.aboutLayout));
		advance(400);
		assertTrue(map.aboutCloseButton.isEnabled());
		// Back closes the About panel before anything else.
		back(map);
		advance(400);
		assertEquals(View.GONE, map.aboutLayout.getVisibility());

		shadowOf(map).clickMenuItem(3);
		Intent favorites = shadowOf(map).getNextStartedActivity();
		assertEquals(FavoriteListActivity.class.getName(), favorites.getComponent().getClassName());
		// The favourites intent carries the current position in microdegrees.
		assertEquals((int) (LAT * 1E6), favorites.getIntExtra("lat", 0));

		long synced = prefs(R.string.s02_preferendce_name).getLong(string(R.string.s02_data_settime), 0);
		// 10 ms pass so the reload's stored sync time is later than the first one.
		advance(10);
		shadowOf(map).clickMenuItem(1);
		settle();
		assertTrue(prefs(R.string.s02_preferendce_name).getLong(string(R.string.s02_data_settime), 0) > synced);

		// Tapping the logo asks first; the web page opens only after OK.
		map.findViewById(R.id.logo).performClick();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://sp.fuelstation.example", shadowOf(map).getNextStartedActivity().getDataString());

		// Back closes panels one at a time: first the search area, then the icon area, and only
		// then asks whether to close the app.
		map.searchButton.performClick();
		map.browseSlideInButton.performClick();
		advance(400);
		back(map);
		advance(400);
		assertEquals(View.GONE, map.searchAreaLayout.getVisibility());
		assertEquals(View.VISIBLE, map.browseIconArea.getVisibility());
		back(map);
		advance(400);
		assertEquals(View.GONE, map.browseIconArea.getVisibility());
		back(map);
		AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.s03_dialog_close_message), shadowOf(close).getMessage().toString());
		close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(map.isFinishing());
	}

	@Test
	public void aRestartTwentyHoursAfterTheLastSyncSyncsAgain() {
		giveFix(LAT, LON);
		ActivityController<MappActivity> controller = launch();
		settle();
		// 21 hours ago is past the twenty-hour limit, so resuming the map triggers a new sync.
		long old = System.currentTimeMillis() - 21 * 3600 * 1000L;
		prefs(R.string.s02_preferendce_name).edit().putLong(string(R.string.s02_data_settime), old).commit();
		controller.pause().stop().restart().start().resume();
		settle();
		assertTrue(prefs(R.string.s02_preferendce_name).getLong(string(R.string.s02_data_settime), 0) > old);
	}

	private static void back(MappActivity map) {
		// Only the key-down is sent; the screen acts on it without a key-up.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
