/*
 * Tests of the route screen opened from the map's ddBtn, with start and goal set by list choice,
 * map tap, typed address or favourite. Each result is checked as the Google Maps directions URL
 * that submit returns. choose and submit wrap the dialog and button steps. submit returns null
 * when no Maps activity started, which is how the error cases are recognised.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import com.jalriro.noe.eneosNavi.db.FavoriteDao;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrivingDirectionsTest extends AppTestBase {

	static ActivityController<DrivingDirectionsActivity> directionsScreen() {
		MappActivity map = openMap(LAT, LON);
		map.findViewById(R.id.ddBtn).performClick();
		return next(map, DrivingDirectionsActivity.class);
	}

	static DrivingDirectionsActivity openDirections() {
		return directionsScreen().get();
	}

	/** Picks a choice of the start or goal dialog. */
	static void choose(DrivingDirectionsActivity directions, int button, int choice) {
		directions.findViewById(button).performClick();
		// clickOnItem picks by position; in these tests choice 0 fills 現在地, 1 lets a map tap set
		// the point, 2 opens area search and 3 opens the favourites list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		settle();
	}

	/** Robolectric's getCurrentFocus stays null, as when no view holds the focus. */
	static String submit(DrivingDirectionsActivity directions) {
		directions.findViewById(R.id.submitBtn).performClick();
		settle();
		// The error cases start no activity and show a toast instead, so a null intent means the
		// submit was refused.
		Intent maps = shadowOf(directions).getNextStartedActivity();
		if (maps == null) {
			return null;
		}
		assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
		return maps.getDataString();
	}

	@Test
	public void routeFromMyPositionToAPointTappedOnTheMap() {
		DrivingDirectionsActivity directions = openDirections();
		choose(directions, R.id.startBtn, 0);
		assertEquals("現在地", directions.startEdit.getText().toString());

		choose(directions, R.id.goalBtn, 1);
		// The switch to the map completes in delayed work, so 400 ms pass before the panel is
		// checked.
		advance(400);
		assertEquals(View.GONE, directions.searchLayout.getVisibility());
		assertTrue(directions.mapView.isClickable());
		touch(directions.mapView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(directions.mapView, MotionEvent.ACTION_UP, 100, 100);
		advance(400);
		View balloon = directions.mapView.findViewById(R.id.baloonbg);
		// Pressing the balloon that the tap opened confirms the picked point and brings the search
		// panel back.
		touch(balloon, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, directions.searchLayout.getVisibility());
		assertEquals("地図上で指定", directions.goalEdit.getText().toString());
		assertEquals(directions.mapView.getProjection().fromPixels(100, 100), directions.goalPoint);

		// The expected daddr is goalPoint's microdegrees divided by 1E6, so it follows whatever
		// point the tap projected to, while saddr is the simulated position at LAT, LON.
		assertEquals("http://maps.google.com/maps?saddr=35.681236,139.767125&daddr=" + directions.goalPoint.getLatitudeE6() / 1E6
				+ "," + directions.goalPoint.getLongitudeE6() / 1E6 + "&dirflg=d", submit(directions));
	}

	@Test
	public void theMapsZoomButtonsZoomIt() {
		DrivingDirectionsActivity directions = openDirections();
		ZoomControls zoom = (ZoomControls) directions.mapView.getZoomButtonsController().getZoomControls();
		int level = directions.mapView.getZoomLevel();
		// Child 1 is zoom in and child 0 zoom out: two ins and one out leave the level one above
		// the start.
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(1).performClick();
		assertEquals(level + 2, directions.mapView.getZoomLevel());
		zoom.getChildAt(0).performClick();
		assertEquals(level + 1, directions.mapView.getZoomLevel());
	}

	@Test
	public void typedAddressesAreGeocodedBeforeMapsOpens() {
		DrivingDirectionsActivity directions = openDirections();
		directions.startEdit.setText("東京駅");
		directions.goalEdit.setText("日本橋");
		directions.goalEdit.requestFocus();
		// Typed names go into saddr and daddr as URL-encoded text rather than as coordinates.
		assertEquals("http://maps.google.com/maps?saddr=%E6%9D%B1%E4%BA%AC%E9%A7%85&daddr=%E6%97%A5%E6%9C%AC%E6%A9%8B&dirflg=d",
				submit(directions));

		directions.startEdit.setText("どこにもない");
		// A name the geocoder can't resolve starts nothing and toasts that name with the
		// s03_error_search01 text after it.
		assertNull(submit(directions));
		assertEquals("どこにもない" + string(R.string.s03_error_search01), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingStartOrGoalIsReportedAndTheCloseButtonClosesTheScreen() {
		ActivityController<DrivingDirectionsActivity> controller = directionsScreen();
		DrivingDirectionsActivity directions = controller.get();
		directions.startEdit.requestFocus();
		// Both fields empty gives s30_error_1; with only the start filled, s30_error_2 shows.
		assertNull(submit(directions));
		assertEquals(string(R.string.s30_error_1), ShadowToast.getTextOfLatestToast());
		directions.startEdit.setText("東京駅");
		assertNull(submit(directions));
		assertEquals(string(R.string.s30_error_2), ShadowToast.getTextOfLatestToast());

		// On this screen ddBtn closes the screen rather than opening another.
		directions.findViewById(R.id.ddBtn).performClick();
		assertTrue(directions.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void areaSearchRecentresTheMap() {
		DrivingDirectionsActivity directions = openDirections();
		choose(directions, R.id.startBtn, 2);
		advance(400);
		assertEquals(View.VISIBLE, directions.searchAreaLayout.getVisibility());
		directions.searchEdit.setText("日本橋");
		directions.searchAreaBtn.performClick();
		settle();
		// 日本橋 has a single geocoder hit and recentres at once; 八重洲 below has several, so a choice
		// dialog opens and item 0 sets the centre.
		assertEquals(point(35.684, 139.774), directions.mapView.getMapCenter());

		directions.searchBtn.performClick();
		advance(400);
		directions.searchEdit.setText("八重洲");
		directions.searchAreaBtn.performClick();
		settle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		settle();
		assertEquals(point(35.6812, 139.77), directions.mapView.getMapCenter());
	}

	@Test
	public void aFavouriteCanBeTheGoal() {
		new FavoriteDao(context()).insertFavorite(FavoritesTest.favorite(101, "東京駅前SS", 35.68, 139.766));
		DrivingDirectionsActivity directions = openDirections();
		choose(directions, R.id.goalBtn, 3);
		// The request is only peeked, so next can still take the same intent from the queue; it is
		// kept to hand the list's result back through receiveResult.
		Intent request = shadowOf(directions).peekNextStartedActivityForResult().intent;
		FavoriteListActivity list = next(directions, FavoriteListActivity.class).get();
		// Opened to pick a goal, the list hides its map button, and a row tap returns that store
		// as the result instead of opening the map.
		assertEquals(View.GONE, list.findViewById(R.id.mapBtn).getVisibility());
		list.getListAdapter().getView(0, null, list.getListView()).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(directions).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("東京駅前SS", directions.goalEdit.getText().toString());
		assertEquals(point(35.68, 139.766), directions.goalPoint);
	}
}
