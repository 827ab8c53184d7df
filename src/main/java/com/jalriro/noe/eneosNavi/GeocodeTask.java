/*
 * Geocodes the given address strings in the background, then on the UI thread shows a toast for
 * each address with no match and tells the activity whether to open maps. The background step
 * returns a Map keyed "text<i>" for each input, "address<i>" for the geocoder's result list and
 * "num" for the count, which onPostExecute reads back by the same keys. A spinner opens in
 * onPreExecute and closes once a non-null result is handled.
 */
package com.jalriro.noe.eneosNavi;

import android.app.ProgressDialog;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GeocodeTask extends AsyncTask {
	private DrivingDirectionsActivity activity;
	private ProgressDialog progressDialog;

	public GeocodeTask(DrivingDirectionsActivity activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("検索中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}

	private Map geocodeAddresses(final String... addresses) {
		// Locks on the activity, so lookups by tasks sharing it run one at a time.
		synchronized (activity) {
			if (isCancelled()) return null;

			Map result = null;

			Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
			result = new HashMap();

			int locationNum = 0;
			int len = addresses.length;
			for (int i = 0; i < len; i++) {
				result.put("text" + i, addresses[i]);
				try {
					// The text is converted to half-width before lookup, and at most 10 matches
					// are asked for.
					String keyword = GeoUtils.toHalfWidth(addresses[i]);
					result.put("address" + i, geocoder.getFromLocationName(keyword, 10));
				} catch (IOException e) {
				}
				// num counts every address, found or not; after an IOException no "address<i>"
				// entry exists, so onPostExecute reads null and reports that address as not found.
				locationNum++;
			}
			result.put("num", locationNum);

			return result;
		}
	}

	@Override
	protected final Object doInBackground(Object... addresses) {
		// execute on the raw type passes an Object[], so the arguments are copied into their own type.
		return geocodeAddresses(Arrays.copyOf(addresses, addresses.length, String[].class));
	}

	@Override
	protected final void onPostExecute(Object result) {
		// ロケーションを取得した結果0件だった場合トーストで知らせる
		boolean launchMapsActivity = true;

		Map geocodeResult = (Map)result;
		if (geocodeResult != null) {
			int len = (Integer)geocodeResult.get("num");
			for (int i = 0; i < len; i++) {
				String address = (String)geocodeResult.get("text" + i);
				List location = (List)geocodeResult.get("address" + i);
				if (location == null || location.size() == 0) {
					Toast.makeText(activity, address + activity.getString(R.string.s03_error_search01), Toast.LENGTH_SHORT).show();
					// A single failed address is enough to pass false to launchMapsIf.
					launchMapsActivity = false;
				}
			}

			progressDialog.dismiss();

			activity.launchMapsIf(launchMapsActivity);
		}else{
			Toast.makeText(activity, activity.getString(R.string.s30_error_4), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
