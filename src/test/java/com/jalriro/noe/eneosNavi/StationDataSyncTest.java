/*
 * Checks StationDataSyncTask, which fetches a data version and a flag list from
 * /search/ss/api/getSSFlag and stores them under files/data/datever_<ver>, with the version in the
 * s02 preferences. Each test runs the task or opens the map, then inspects the files folder and
 * the preferences. Two tests replace the server's answer first, and one adds a route for an icon
 * image that breaks off partway.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;

import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import standin.ApiServer;

public class StationDataSyncTest extends AppTestBase {

	static void sync() {
		new StationDataSyncTask(context()).execute();
		settle();
	}

	@Test
	public void syncCachesTheNewVersionAndRemovesOtherVersionFolders() throws IOException {
		File data = new File(context().getFilesDir(), "data");
		assertTrue(new File(data, "datever_1").mkdirs());
		assertTrue(new File(data, "datever_1/old.png").createNewFile());
		assertTrue(new File(data, "note.txt").createNewFile());
		// Only version folders are cleared. datever_1 goes with its contents, the plain file
		// note.txt stays, and the server's version 3 gets its flag JSON.
		sync();
		assertFalse(new File(data, "datever_1").exists());
		assertTrue(new File(data, "note.txt").exists());
		assertTrue(new File(data, "datever_3/getSSFlag.json").exists());
	}

	@Test
	public void aVersionOutsideTheDataFolderOrAFailedResultStoresNothing() {
		// Resolved from files/data/datever_x, the three .. steps lead to data, then files, then
		// the parent of files, so escaped would land beside the files folder. Both that path and
		// files/escaped must be absent, and no version may be stored.
		replaceApi("/search/ss/api/getSSFlag", "{\"result\":0,\"ver\":\"x/../../../escaped\",\"data\":[]}");
		sync();
		assertNull(prefs(R.string.s02_preferendce_name).getString(string(R.string.s02_data_ver), null));
		assertFalse(new File(context().getFilesDir(), "escaped").exists());
		assertFalse(new File(context().getFilesDir().getParentFile(), "escaped").exists());

		// A result of 1 is a failure even with a valid version, so version 4 is neither remembered
		// nor given a folder.
		replaceApi("/search/ss/api/getSSFlag", "{\"result\":1,\"ver\":\"4\",\"data\":[]}");
		sync();
		assertNull(prefs(R.string.s02_preferendce_name).getString(string(R.string.s02_data_ver), null));
		assertFalse(new File(context().getFilesDir(), "data/datever_4").exists());
	}

	@Test
	public void anIconCutOffMidwayIsNeitherKeptNorShown() {
		replaceApi("/search/ss/api/getSSFlag", "{\"result\":0,\"ver\":\"3\",\"data\":[{\"category\":\"サービス\",\"category_no\":\"1\","
				+ "\"flag\":\"flag001\",\"icon\":\"セルフ\",\"icon_file\":\"cut.png\",\"icon_description\":\"\",\"icon_comment\":\"\",\"icon_no\":\"1\"}]}");
		// The handler announces 1000 bytes but writes only 100 before closing, so the image
		// download ends short.
		ApiServer.server.createContext("/search/ss/api/images/cut.png", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			exchange.close();
		});
		try {
			MappActivity map = openMap(LAT, LON);
			// The short file must be discarded. With no usable icon for its only flag, the filter
			// strip stays empty.
			assertFalse(new File(map.getFilesDir(), "data/datever_3/cut.png").exists());
			assertEquals(0, ((LinearLayout) map.findViewById(R.id.bsaScrollIconArea)).getChildCount());
		} finally {
			// The route is removed even when an assertion fails, since ApiServer.server is one
			// static server used by every test.
			ApiServer.server.removeContext("/search/ss/api/images/cut.png");
		}
	}
}
