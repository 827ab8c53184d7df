/*
 * Geocodes a typed place name off the UI thread and moves the map to the match. A spinner is shown
 * in onPreExecute and dismissed on every path of onPostExecute, while geocode runs in the
 * background and keeps the query for the error message. A single hit recentres the map at once.
 * Several hits are sorted, shown as a choice list, and left in the results field so
 * SearchResultClickListener can read the tapped entry by index. An empty or failed lookup shows
 * the query with a not-found toast.
 */
package com.jalriro.noe.eneosNavi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class AddressSearchTask extends AsyncTask {

	/**
	 * ジオコードの結果
	 */
	List results;
	
	/** 現在地・ルート設定画面からのアクティビティ */
	MappActivity activity;
	private String query;
	/** 地図の中心や表示範囲を制御する */
	MapController mapController;
	
	/** 非同期タスク実行中に表示するプログレスダイアログ */
	private ProgressDialog progressDialog;
	/** 選択画面 */
	private AlertDialog.Builder dialogBuilder;
	/** 選択画面 */
	private AlertDialog choiceDialog;
	
	public AddressSearchTask(MappActivity activity, MapController mapController) {
		this.activity = activity;
		this.mapController = mapController;
		
		// The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("検索中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}

	/**
	 * 入力された情報からジオコーデイング
	 * 
	 * @param address 入力された文字列
	 */
	private List geocode(String...address) {
		/** 結果(デフォルトはnull) */
		List results = null;
		// A cancelled task skips the lookup and returns null.
		if (!isCancelled()) {
			/** ジオコーダ */
			Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());
			try {
				query = address[0];
				// At most 10 candidates are requested. An IOException leaves results null, which
				// onPostExecute treats like no match.
				results = geocoder.getFromLocationName(address[0], 10);
			} catch (IOException e) {
			}
		}
		return results;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		return geocode((String[])args);
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		results = (List) object;
		
		if (results != null) {
			if (results.size() > 0) {
				if (results.size() == 1) {
					Address a = (Address) results.get(0);
					// Degrees are scaled to the integer microdegrees GeoPoint takes and truncated,
					// e.g. 35.6812345 becomes 35681234.
					int latitude = (int)(a.getLatitude() * 1000000);
					int longitude = (int)(a.getLongitude() * 1000000);
					GeoPoint point = new GeoPoint(latitude, longitude);
					mapController.setCenter(point);
					
					// Same follow-up as SearchResultClickListener runs after a choice from the
					// list.
					activity.searchAt(-1, -1);
					
					progressDialog.dismiss();
					return;
				}

				dialogBuilder = new AlertDialog.Builder(this.activity);
				dialogBuilder.setIcon(android.R.drawable.ic_menu_more);
				dialogBuilder.setTitle(R.string.s03_dialog_search_title);
				// Sorting must happen before the labels are built, so that dialog item j is
				// results.get(j).
				Collections.sort(results, new AddressCountryComparator(this));

				CharSequence[] cs = new CharSequence[results.size()];
				for (int j = 0; j < results.size(); j++) {
					cs[j] = GeoUtils.formatAddress((Address) results.get(j));
				}
				dialogBuilder.setItems(cs, new SearchResultClickListener(this));
				dialogBuilder.setCancelable(true);
				choiceDialog = dialogBuilder.create();
				progressDialog.dismiss();
				choiceDialog.show();
			} else {
				progressDialog.dismiss();
				Toast.makeText(this.activity, query + this.activity.getString(R.string.s03_error_search01), Toast.LENGTH_SHORT).show();
			}
		} else {
			progressDialog.dismiss();
			Toast.makeText(this.activity, query + this.activity.getString(R.string.s03_error_search01), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... arg0) {
	}

}
