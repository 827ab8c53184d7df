/*
 * Asks a Google Maps street-view endpoint whether imagery exists at a point and enables or
 * disables the activity's street-view buttons with the answer. The check returns false on
 * cancellation, any network or non-200 failure, or an unparsable reply. It returns true only when
 * the JSON has a Data key, and onPostExecute passes that Boolean to setStreetButtonsEnabled.
 */
package com.jalriro.noe.eneosNavi;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class StreetViewCheckTask extends AsyncTask {
	private StoreDetailActivity activity;
	private Object lock = new Object();

	public StreetViewCheckTask(StoreDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Element 1 comes before element 0 in ll, which takes latitude then longitude, so callers pass
	 * longitude first and latitude second.
	 */
	private Boolean checkStreetView(final Double... latExtra) {
		synchronized (lock) {
			// Cancellation is checked again after each slow step, so a cancelled task stops early
			// with false.
			if(isCancelled()){ return false; }

			String targetUrl = "http://maps.google.co.jp/cbk?output=json&cb_client=maps_sv&ll="
					+ latExtra[1] + "," + latExtra[0]; // 緯度,経度

			// httpハンドラ
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Connect and read timeouts are 10 seconds each.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpGet httpget = new HttpGet(targetUrl);
			if(isCancelled()){ return false; }

			// 送信＆受取
			HttpResponse response;
			try {
				response = client.execute(httpget);
			} catch (ClientProtocolException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			if(isCancelled()){ return false; }

			// 結果判定
			String buf = null;
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Get hold of the response entity
				HttpEntity entity = response.getEntity();

				try {
					buf = EntityUtils.toString(entity);
				} catch (ParseException e) {
					return false;
				} catch (IOException e) {
					return false;
				} finally {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						return false;
					}
				}
			}else{
				return false;
			}

			client.getConnectionManager().shutdown();
			if(isCancelled()){ return false; }

			//JSON解析
			try {
				JSONObject json = new JSONObject(buf);

				// JSONObject.get throws JSONException for a missing key, so a reply without Data
				// ends in the catch below and returns false.
				if(json.get("Data") != null){
					return true;
				}else{
					return false;
				}

			} catch (JSONException e) {
				return false;
			}
		}
	}

	@Override
	protected final Object doInBackground(Object... latlng) {
		return checkStreetView((Double[])latlng);
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.setStreetButtonsEnabled((Boolean)result);
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// 経過表示は行わないため、処理なし

	}
}
