/*
 * Checks the station search that MappActivity posts to /search/ss/api/getSSData: the form it
 * sends, how answered stations become pins, and how failures and filters show on screen. Each test
 * opens the map at a fix, sets the centre and zoom through the map's controller, triggers searchAt
 * and settles. It then reads the posted form through lastForm(), or the pin overlay and the
 * no-result text. station() builds answer entries with only an id and a position filled in.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StationSearchTest extends AppTestBase {

	/**
	 * Splits the base class's lastForm field, the last posted body, into names and values at the
	 * first '='. Values stay URL-encoded as sent, a repeated name keeps its last value, and a pair
	 * without '=' makes substring throw.
	 */
	static Map<String, String> lastForm() {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : lastForm.split("&")) {
			form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return form;
	}

	static String station(int id, String latlong) {
		StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"latlong\":\"" + latlong + "\"");
		for (String key : new String[] { "company", "ssname", "zipcode", "address", "tel", "opened", "closed", "info1",
				"info1_start_time", "info1_end_time", "info2", "info2_start_time", "info2_end_time", "info3",
				"info3_start_time", "info3_end_time", "ext_link_text", "ext_link_url" }) {
			json.append(",\"").append(key).append("\":\"\"");
		}
		return json.append("}").toString();
	}

	static void searchAt(MappActivity map, GeoPoint center, int zoom) {
		map.mapView.getController().setCenter(center);
		map.mapView.getController().setZoom(zoom);
		map.searchAt(-1, -1);
		settle();
	}

	@Test
	public void requestSendsTheCentreAsDegreesMinutesSecondsAndARadiusOfAtLeast1000m() {
		MappActivity map = openMap(LAT, LON);
		replaceApi("/search/ss/api/getSSData", "{\"result\":0,\"ver\":\"3\",\"data\":[]}");
		searchAt(map, point(LAT, LON), 18);
		// mp is the centre in degrees, minutes and seconds, with two decimals and east first. For
		// example, 139.767125° is 139° and 46.0275', which gives 46' and 1.65". At zoom 18, kr is
		// the 1000 m floor, since the view's corner is nearer than that.
		assertEquals("E139.46.1.65N35.40.52.45", lastForm().get("mp"));
		assertEquals("3", lastForm().get("ver"));
		assertEquals("1000", lastForm().get("kr"));

		searchAt(map, point(LAT, LON), 14);
		// At zoom 14, kr is the distance in metres from the centre to the view's top-left pixel,
		// sent as it is once it exceeds 1000.
		int corner = GeoUtils.distanceMeters(point(LAT, LON), map.mapView.getProjection().fromPixels(0, 0));
		assertTrue(corner > 1000);
		assertEquals(String.valueOf(corner), lastForm().get("kr"));
	}

	@Test
	public void tokyoDatumBecomesWgs84AndStationsOutsideTheViewAreDropped() {
		MappActivity map = openMap(LAT, LON);
		// Japan's geodetic origin: 35°39'17.5148"N 139°44'40.5020"E in the Tokyo datum is
		// 35°39'29.1572"N 139°44'28.8759"E in the world datum.
		replaceApi("/search/ss/api/getSSData", "{\"result\":0,\"ver\":\"3\",\"data\":[" + station(1, "E139.44.40.5020N35.39.17.5148")
				+ "," + station(2, "E139.44.40.5020N35.39.57.5148") + "]}");
		// The centre is the world-datum origin in decimal degrees: 39/60 + 29.1572/3600 =
		// 0.6580992. Station 1 must land within 30 microdegrees of it. Station 2 is 40 seconds
		// (about 1.2 km) further north and is expected outside the zoom 16 view, so it is dropped.
		searchAt(map, point(35.6580992, 139.7413544), 16);
		assertEquals(1, map.pinOverlay.size());
		GeoPoint origin = map.pinOverlay.createItem(0).getPoint();
		assertEquals(35658099, origin.getLatitudeE6(), 30);
		assertEquals(139741354, origin.getLongitudeE6(), 30);
	}

	@Test
	public void aFailedSearchIsReportedAndANearbySearchZoomsOutDownTo14() {
		MappActivity map = openMap(LAT, LON);
		replaceApi("/search/ss/api/getSSData", "{\"result\":1}");
		// A result of 1 shows the error toast and the no-result text.
		searchAt(map, point(LAT, LON), 16);
		assertEquals(string(R.string.s03_error_getssdata), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.s03_search_03), ((TextView) map.findViewById(R.id.serachresult_none_text)).getText().toString());

		map.findViewById(R.id.ssBtn).performClick();
		// Four 500 ms steps give the nearby search time to zoom out from 16, and it must stop at
		// 14.
		for (int step = 0; step < 4; step++) {
			advance(500);
		}
		assertEquals(14, map.mapView.getZoomLevel());
	}

	@Test
	public void theFilterOutlivesACancelledSearchAndAFlagNoStationHasEmptiesTheMap() {
		MappActivity map = openMap(LAT, LON);
		map.filterKeys.add("flag010");
		map.pinOverlay.applyFilter(map.filterKeys, true);
		assertEquals(2, map.pinOverlay.size());
		map.searchAt(-1, -1);
		// The second search is expected to cancel the first, and neither may change filterKeys or
		// the filtered pins.
		map.searchAt(-1, -1);
		settle();
		assertEquals(List.of("flag010"), map.filterKeys);
		assertEquals(2, map.pinOverlay.size());

		// A station must carry every selected flag. Adding flag099, which no station has, empties
		// the map and switches to the filtered no-result text.
		map.filterKeys.add("flag099");
		map.pinOverlay.applyFilter(map.filterKeys, true);
		assertEquals(0, map.pinOverlay.size());
		assertEquals(string(R.string.s03_search_03_2), ((TextView) map.findViewById(R.id.serachresult_none_text)).getText().toString());
	}
}
