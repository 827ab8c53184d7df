/*
 * Shared base for the app's Robolectric tests. ApiServer starts once per test class, and launch
 * and openMap start the app the way the launcher does. Helpers give simulated GPS locations,
 * touches and replacement API answers. Background work runs on AsyncTask's pool while delayed
 * steps wait on the paused main looper, so a test must call settle or advance after an action
 * before checking results. After each test, remaining work is drained and any context a test
 * created on the three API paths is removed.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/** Runs the app under Robolectric against the stand-in server, the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Tokyo Station: the stand-in's stations lie around it. */
	static final double LAT = 35.681236;
	static final double LON = 139.767125;

	@BeforeClass
	public static void startServer() throws IOException {
		ApiServer.start();
	}

	@After
	public void finishTasksAndRestoreServer() {
		settle();
		for (String path : new String[] { "/search/ss/api/getSSFlag", "/search/ss/api/getSSData", "/search/ss/api/getNews" }) {
			restoreApi(path);
		}
	}

	static void restoreApi(String path) {
		try {
			// removeContext throws IllegalArgumentException when nothing is registered at exactly
			// this path, as when the test replaced nothing; that case is ignored.
			ApiServer.server.removeContext(path);
		} catch (IllegalArgumentException notReplaced) {
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static String string(int id) {
		return context().getString(id);
	}

	static SharedPreferences prefs(int nameId) {
		return context().getSharedPreferences(string(nameId), Context.MODE_PRIVATE);
	}

	static void giveFix(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation sets the location for the GPS provider and notifies listeners; idling
		// the main looper then runs any callbacks that were posted.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** The form of the last request that a {@link #replaceApi} answer took. */
	static volatile String lastForm;

	/** Answers one API path with the given body, and records the last request's form in {@link #lastForm}. */
	static void replaceApi(String path, String body) {
		// createContext throws for a path that already has a context, so removing first lets a
		// test replace the same path more than once.
		restoreApi(path);
		ApiServer.server.createContext(path, (HttpExchange exchange) -> {
			lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/** Waits until the background tasks are done and the main looper has run what they posted. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// A check is quiet when no task is running or queued after the looper idled. Three quiet
		// checks in a row, about 30 ms, are required because a looper callback can start a new
		// task. After 20 s it returns without failing.
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	/** Lets the given time pass on the main looper, then settles. */
	static void advance(long millis) {
		// idleFor moves the looper clock forward and runs posts that fall due on the way, such as
		// CustomMapView's 500 ms re-search; settle then waits for tasks they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Opens the activity that {@code from} started last, checking its class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so calling next twice on one
		// activity checks two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** Starts the app from the launcher; the splash opens the map after one second. */
	static ActivityController<MappActivity> launch() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		settle();
		advance(1000);
		return next(main, MappActivity.class);
	}

	/** Starts the app with a GPS fix, agrees, and lets the start-up sync and the first nearby search finish. */
	static MappActivity openMap(double lat, double lon) {
		giveFix(lat, lon);
		return openMapWithoutFix();
	}

	static MappActivity openMapWithoutFix() {
		MappActivity map = launch().get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		// The agreement shows only until it has been accepted, so a later launch in the same test
		// finds no open dialog and skips the click.
		if (agreement != null && agreement.isShowing()) {
			((AlertDialog) agreement).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// 3000 ms for the start-up sync, then six settled 500 ms steps, so delayed work that posts
		// further delayed work, such as a nearby search zooming out step by step, runs to its end.
		advance(3000);
		for (int step = 0; step < 6; step++) {
			advance(500);
		}
		return map;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the map where the pin of the overlay's item stands. */
	static void tapPin(MappActivity map, int index) {
		Point point = map.mapView.getProjection().toPixels(map.pinOverlay.createItem(index).getPoint(), null);
		touch(map.mapView, MotionEvent.ACTION_DOWN, point.x, point.y - 10);
		touch(map.mapView, MotionEvent.ACTION_UP, point.x, point.y - 10);
	}

	static void drag(MapView mapView, float dx, float dy) {
		// Starts at the view's centre and moves in two halves before releasing, so CustomMapView
		// sees the centre change and schedules its re-search.
		float x = mapView.getWidth() / 2f;
		float y = mapView.getHeight() / 2f;
		touch(mapView, MotionEvent.ACTION_DOWN, x, y);
		touch(mapView, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(mapView, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(mapView, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** The text in an About panel's scroll view. */
	static String aboutText(View about) {
		return ((TextView) ((ViewGroup) about.findViewById(R.id.about_sv)).getChildAt(0)).getText().toString();
	}

	static GeoPoint point(double lat, double lon) {
		// GeoPoint takes microdegrees and the cast truncates, so expected centres should be built
		// here with the same conversion rather than rounded by hand.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}
