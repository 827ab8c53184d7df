/*
 * Runs the station search off the UI thread. It posts the map centre, a search radius and a data
 * version to a web API, parses the JSON reply into FavoriteItem stations, converts each station's
 * coordinates from the Tokyo datum and keeps only those inside the visible map. Back on the UI
 * thread, onPostExecute refills the StationOverlay and asks the activity to zoom out and retry
 * when too few stations came back. When the user's position is known it sorts stations by
 * distance, and it then applies the filter keys. Any failure or cancellation makes loadStations
 * return null, which onPostExecute treats as an error.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StationLoadTask extends AsyncTask {

	private MappActivity activity;
	private Context context;
	/**
	 * Minimum station count wanted; when above zero, a failed load or a smaller result makes
	 * onPostExecute ask the activity to zoom out.
	 */
	private int minResults;
	private MapView mapView;
	private StationOverlay overlay;
	/**
	 * Flag keys handed to StationOverlay.applyFilter after the stations are added; an empty list
	 * keeps every station.
	 */
	private List filterKeys;
	/**
	 * Compared with each loaded station's id to open that station's balloon; whether it differs
	 * from -1 is also passed to showSearchResult.
	 */
	private int selectedId;

	public StationLoadTask(MappActivity activity, MapView mapView,
			StationOverlay overlay, int minResults, int selectedId,
			List filterKeys) {
		this.activity = activity;
		// Resources, preferences and the toast use the application context rather than the
		// activity itself.
		this.context = this.activity.getApplicationContext();
		this.mapView = mapView;
		this.overlay = overlay;
		this.minResults = minResults;
		this.selectedId = selectedId;
		this.filterKeys = filterKeys;
	}

	/**
	 * Builds and sends the request, then parses the reply. Returns null on cancellation, on any
	 * network, HTTP or JSON failure, on a server result of 1, or when the centre lies west of
	 * Greenwich or south of the equator. Otherwise it returns a list, which may be empty.
	 */
	private List loadStations() {
		// Holding the activity's monitor makes loads that lock the same activity run one at a time
		// while they read the map view.
		synchronized (activity) {
			GeoPoint curGPoint = mapView.getMapCenter();
			Projection proj = mapView.getProjection();
			// The top-left corner of the screen, used with the centre to size the search radius.
			GeoPoint leftTopPoint = proj.fromPixels(0, 0);

			// URLの決定
			String strBaseUrl = context.getString(R.string.api_SSData);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(strBaseUrl);

			List params = new ArrayList(1);
			SharedPreferences pref = context.getSharedPreferences(context
					.getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE);
			// The stored data version, defaulting to 1.0, is sent as ver and also goes into the
			// user agent.
			String verStr = pref.getString(context
					.getString(R.string.s02_data_ver), "1.0");
			params.add(new BasicNameValuePair("ver", verStr));
			
			String mpStr = "";
			// The centre in decimal degrees; GeoPoint stores micro-degrees.
			double lon = (double) curGPoint.getLongitudeE6() / 1000000;
			double lat = (double) curGPoint.getLatitudeE6() / 1000000;
			// The position string hardcodes E and N, so only eastern longitudes and northern
			// latitudes can be sent; otherwise mpStr stays empty and the load ends with null.
			if (lon < 0) {
				mpStr = "";
			} else if (lat < 0) {
				mpStr = "";
			} else {
				int iLon = (int) lon;
				int iLat = (int) lat;
				int iLonMin = (int) ((lon - iLon) * 60);
				int iLatMin = (int) ((lat - iLat) * 60);

				double dLonSec = ((lon - iLon) * 60 - iLonMin) * 60;
				double dLatSec = ((lat - iLat) * 60 - iLatMin) * 60;
				mpStr = String.format("%s%d.%d.%.2f%s%d.%d.%.2f", "E", iLon,
						iLonMin, dLonSec, "N", iLat, iLatMin, dLatSec);
			}
			
			if (mpStr.equals(""))
				return null;
			params.add(new BasicNameValuePair("mp", mpStr));

			// The radius is the centre-to-corner distance, so the circle reaches the screen
			// corners; a closely zoomed view still asks for at least 1000.
			int krVal = GeoUtils.distanceMeters(curGPoint, leftTopPoint);
			if (krVal < 1000) {
				krVal = 1000;
			}
			params.add(new BasicNameValuePair("kr", String
					.valueOf(krVal)));

			HttpParams httpParams = httpClient.getParams();
			StringBuffer strUserAgent = new StringBuffer();
			// The user agent joins the api_key string, the app path, the data version, the device
			// model and the OS release, separated by slashes.
			strUserAgent.append(context.getString(R.string.api_key)).append(
					"/eneosNavi/").append(verStr).append("/").append(
					Build.MODEL).append("/Android OS/").append(
					Build.VERSION.RELEASE);
			httpParams.setParameter("http.useragent", strUserAgent.toString());

			// timeout 10 seconds
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			// Cancellation is checked before and after the request, after closing the connection
			// and for each station, so a cancelled task stops at the next check.
			if (isCancelled())
				return null;
			String responseStr = "";
			HttpResponse response = null;
			try {
				// The form body carries ver, mp and kr; a protocol or I/O failure, including
				// either 10-second timeout, ends the load with null.
				post.setEntity(new UrlEncodedFormEntity(params));
				response = httpClient.execute(post);
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			}

			if (isCancelled())
				return null;

			// Response do -----------------
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Get response into EntityHttp
				HttpEntity entityHttp = response.getEntity();
				// The body is read fully into responseStr; consumeContent in finally releases the
				// entity even when reading fails.
				try {
					responseStr = EntityUtils.toString(entityHttp);
				} catch (ParseException e) {
					httpClient.getConnectionManager().shutdown();
					return null;
				} catch (IOException e) {
					httpClient.getConnectionManager().shutdown();
					return null;
				} finally {
					try {
						entityHttp.consumeContent();
					} catch (IOException e) {
						httpClient.getConnectionManager().shutdown();
						return null;
					}
				}
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
				// 404 and 408 end the load. Any other non-200 status falls through with
				// responseStr still empty, and the JSONObject parse below rejects it, so that case
				// also ends with null.
				httpClient.getConnectionManager().shutdown();
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
				httpClient.getConnectionManager().shutdown();
				return null;
			}

			// Http connection close ------------------
			httpClient.getConnectionManager().shutdown();
			// ここでもチェック.
			if (isCancelled())
				return null;

			// Holds only the stations whose coordinates parse and fall inside the visible map.
			List location = new ArrayList();

			try {
				JSONObject jsonObject = new JSONObject(responseStr);

				// read result param
				int serverStateFlg = jsonObject.getInt("result");

				// A result flag of 1 ends the load with null; any other value goes on to read
				// data.
				if (serverStateFlg == 1)
					return null;

				// read station data
				JSONArray stationArr = jsonObject.getJSONArray("data");
				for (int i = 0; i < stationArr.length(); i++) {
					if (isCancelled())
						return null;
					JSONObject oneData = stationArr.optJSONObject(i);
					FavoriteItem gs = new FavoriteItem();
					// version comes from the top-level "ver", so every station gets the same
					// value.
					gs.version = jsonObject.getString("ver");
					// getInt and getString throw JSONException for a missing key, which abandons
					// the whole list, not just this station.
					gs.id = oneData.getInt("id");
					gs.company = oneData.getString("company");
					gs.name = oneData.getString("ssname");
					gs.zipCode = oneData.getString("zipcode");
					gs.address = oneData.getString("address");
					gs.tel = oneData.getString("tel");
					String latLongStr = oneData.getString("latlong");
					
					Double[] mapLatLong = null;
					
					String lonHemi = "";
					String lonStr = "";
					String latHemi = "";
					String latStr = "";
					Pattern p = Pattern.compile("([EW])(.+)([NS])(.+)");
                    Matcher m = p.matcher(latLongStr);
                    if (m.find() && m.groupCount() == 4) {
                    	lonHemi = m.group(1);
                    	lonStr = m.group(2);
                    	latHemi = m.group(3);
                    	latStr = m.group(4);
                    } else {
                    	mapLatLong = null;
                    }
					
					
					// No match leaves lonStr or latStr empty, so the station is skipped rather
					// than failing the load.
					if (lonStr.equals("") || latStr.equals("")) {
						mapLatLong = null;
					} else {
						// Each part must be degrees.minutes.seconds with fractional seconds; find
						// accepts the first such run anywhere in the text.
						Pattern p2 = Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+\\.[0-9]+)");
	                    Matcher m2 = p2.matcher(lonStr);
	                    if (m2.find() && m2.groupCount() == 3) {
	                    	Double[] lonDms = {Double.parseDouble(m2.group(1)),
	                    					Double.parseDouble(m2.group(2)),
	                    					Double.parseDouble(m2.group(3))};

	                    	Matcher m3 = p2.matcher(latStr);
		                    if (m3.find() && m3.groupCount() == 3) {
		                    	Double[] latDms = {Double.parseDouble(m3.group(1)),
		                    					Double.parseDouble(m3.group(2)),
		                    					Double.parseDouble(m3.group(3))};
		                    	
								// 変換.
		                    	double dLat = latDms[0] + (latDms[1] * 60 + latDms[2]) / 3600;
		                    	double dLon = lonDms[0] + (lonDms[1] * 60 + lonDms[2]) / 3600;
		                    	
		                    	// 日本測地系(Tokyo)→世界測地系
		                    	// 楕円体パラメータ
		                    	// 長半径
		                    	final double ltokyo = 6377397;

		                    	// 変化前測地系の離心率eの自乗
		                    	final double kem2 = 0.006674372227347433;

		                    	// 変換定数 日本測地系-->世界測地系
		                    	double[] trshiftTokyo = {-148.0, 507.0, 681};
		                    	
		                    	// 変化後測地系の楕円体の長半径
		                    	final double grs80MajorAxis = 6378137;
		                    	
		                    	Double []dblVal = {0.0, 0.0, 0.0};
		                    	Double []grs80 = {0.0, 0.0, 0.0};
		                    	
		                    	//-----------------------------------
		                    	// 経緯度→空間座標変換
		                    	//-----------------------------------
		                    	//・緯度・経度・楕円体高→直交座標
		                    	double a, kata2;
		                    	
		                    	// Radians for the trigonometry. The values stay unsigned here, and
		                    	// hemisphere signs are applied only after the datum shift.
		                    	dLat = dLat * (Math.PI / 180.0);
		                    	dLon = dLon * (Math.PI / 180.0);
		                    	double costhr = Math.cos(dLat);
		                    	double sinthr = Math.sin(dLat);

		                    	// a is the prime vertical radius on the Tokyo ellipsoid at this
		                    	// latitude, built from its major axis ltokyo and squared
		                    	// eccentricity kem2.
		                    	kata2 = 1 - kem2 * sinthr * sinthr;
		                    	a = ltokyo / Math.sqrt(kata2);

		                    	// 直交座標を得る
		                    	dblVal[0] = (a + 0.0) * costhr * Math.cos(dLon);
		                    	dblVal[1] = (a + 0.0) * costhr * Math.sin(dLon);
		                    	dblVal[2] = (a * (1.0 - kem2) + 0.0) * sinthr;
		                    	// The three-axis shift in trshiftTokyo moves the point into the
		                    	// target datum's frame; the + 0.0 terms above are a zero ellipsoid
		                    	// height.
		                    	grs80[0] = dblVal[0] + trshiftTokyo[0];
		                    	grs80[1] = dblVal[1] + trshiftTokyo[1];
		                    	grs80[2] = dblVal[2] + trshiftTokyo[2];
		                    	
		                    	//-----------------------------------------------
		                    	// ・空間座標→経緯度変換
		                    	//---------------------------------------------
		                    	double Rx,Ry,Rz;
		                    	Rx = grs80[0];
		                    	Ry = grs80[1];
		                    	Rz = grs80[2];
		                    	 
		                    	// 変化後測地系の短半径/長半径
		                    	double s = Math.sqrt(0.9933056199972434);
		                    	// ER is the distance from the polar axis, and u is the auxiliary
		                    	// angle that the latitude expression below starts from, without
		                    	// iteration.
		                    	double ER = Math.sqrt( Rx * Rx + Ry * Ry );
		                    	double u = Math.atan2( Rz, ER * s );
		                    	double sinu = Math.sin(u);
		                    	double cosu = Math.cos(u);
		                    	
		                    	double PHR = Math.atan2( Rz + 42697.672787642136 / s * sinu * sinu * sinu,
		                    			ER - 42697.672787642136 * cosu * cosu * cosu );
		                    	// Longitude comes directly from the y and x components.
		                    	double THR = Math.atan2( Ry, Rx );
		                    	double sinphr = Math.sin(PHR);
		                    	double primeVerticalRadius = grs80MajorAxis / Math.sqrt( 1 - sinphr * (grs80MajorAxis * sinphr) );
		                    	double Rs = ER / Math.cos(PHR) - primeVerticalRadius;
		                    	
		                    	// Back to degrees, with latitude at index 0 and longitude at index
		                    	// 1, the order mapLatLong keeps.
		                    	dblVal[0] = (PHR / (Math.PI / 180.0));
		                    	dblVal[1] = (THR / (Math.PI / 180.0));
		                    	dblVal[2] = Rs;
		                    	
		                    	mapLatLong = new Double[]{dblVal[0], dblVal[1]};
		                    	// S or W flips the sign of the already converted value.
		                    	if (latHemi.equals("S")) 
		                    		mapLatLong[0] = mapLatLong[0] * -1.0;
		                    	if (lonHemi.equals("W")) 
		                    		mapLatLong[1] = mapLatLong[1] * -1.0;
		                    	
		    					// keep only stations inside the visible map area
		    					Projection pro = this.mapView.getProjection();
		    					// The corners are re-read from the current projection for each
		    					// station, so the bounds follow the map as it is while parsing,
		    					// not as it was at request time.
		    					GeoPoint topLeft = pro.fromPixels(0, 0);
		    					GeoPoint bottomRight = pro.fromPixels(this.mapView.getWidth(), this.mapView.getHeight());
		    					// Latitude grows upward, so the bottom-right corner gives the
		    					// minimum and the top-left corner gives the maximum.
		    					double latMin = (double)bottomRight.getLatitudeE6() / 1000000; 
		    					double latMax = (double)topLeft.getLatitudeE6() / 1000000;
		    					double lonMin = (double)topLeft.getLongitudeE6() / 1000000; 
		    					double lonMax = (double)bottomRight.getLongitudeE6() / 1000000;
		    					
		    					boolean inLon = false;
		    					// lonMin above lonMax means the view crosses the 180th meridian,
		    					// so a longitude on either side of it counts: bounds 170 and -170
		    					// accept 175 and -175.
		    					if( lonMin > lonMax){
		    						if((mapLatLong[1] >= lonMin && mapLatLong[1] <= 180) || 
		    						   (mapLatLong[1] >= -180 && mapLatLong[1] <= lonMax)){
		    							inLon = true;
		    						}
		    					}else{
		    						if(mapLatLong[1] <= lonMax && mapLatLong[1] >= lonMin){
		    							inLon = true;
		    						}								
		    					}
		    					
		    					boolean bone = false;
		    					if( mapLatLong[0] <= latMax && mapLatLong[0] >= latMin && inLon){
		    						bone = true;
		    					}
		    					
		    					if(!bone){
		    						mapLatLong = null;
		    					}
		    					
		                    } else {
		                    	mapLatLong = null;
		                    }
	                    } else {
	                    	mapLatLong = null;
	                    }
					}
					
					// Stations with no point in view are skipped; the rest get their coordinates
					// and the remaining fields.
					if (mapLatLong != null && mapLatLong.length == 2) {
						gs.latitude = mapLatLong[0];
						gs.longitude = mapLatLong[1];

						String val = oneData.getString("opened");
						// An empty opening or closing time shows the s05_item45_null string
						// instead.
						if (val.equals(""))
							val = context.getResources().getString(
									R.string.s05_item45_null);
						gs.openTime = val;

						val = oneData.getString("closed");
						if (val.equals(""))
							val = context.getResources().getString(
									R.string.s05_item45_null);
						gs.closeTime = val;

						gs.info1 = oneData.getString("info1");
						gs.start1 = oneData.getString("info1_start_time");
						gs.end1 = oneData.getString("info1_end_time");
						gs.info2 = oneData.getString("info2");
						gs.start2 = oneData.getString("info2_start_time");
						gs.end2 = oneData.getString("info2_end_time");
						gs.info3 = oneData.getString("info3");
						gs.start3 = oneData.getString("info3_start_time");
						gs.end3 = oneData.getString("info3_end_time");

						gs.externalLinkText = oneData.getString("ext_link_text");
						gs.externalUrl = oneData.getString("ext_link_url");
						// flag000 ... flag099; a missing flag counts as 0
						for (int f = 0; f < 100; f++) {
							if (isCancelled()) {
								return null;
							}

							try {
								// f is zero-padded to three digits, so 7 gives flag007.
								String fStr = String.format("%1$03d", f);
								gs.flags.add((oneData.getInt("flag" + fStr)));
							} catch (JSONException e) {
								gs.flags.add(0);
							}
						}
						location.add(gs);

					}
				}
			} catch (JSONException e) {
				// A malformed reply, a missing key or the empty body left by an unexpected status
				// all end here with null, discarding stations already parsed.
				return null;
			}

			if (isCancelled()) {
				return null;
			}
			return location;
		}
	}

	/**
	 * Runs on the background thread; AsyncTask hands its return value to onPostExecute.
	 */
	protected Object doInBackground(Object... arg0) {
		return this.loadStations();
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once cancelled, so the overlay keeps its
	 * markers and only the references are released.
	 */
	protected void onCancelled() {
		this.activity = null;
		this.mapView = null;
		this.overlay = null;
		// Only the reference is dropped: the list is the caller's filter and stays as it is.
		this.filterKeys = null;
	}

	/**
	 * Runs on the UI thread and chooses between retrying at a wider zoom and showing the stations.
	 */
	protected void onPostExecute(Object result) {
		boolean isRetry = false;
		List locations = (List) result;
		// The overlay is emptied first, so a failed or retried load leaves no old markers.
		this.overlay.clearItems();
		if (locations == null) {
			// On failure, a positive minResults lets the activity zoom out. The error toast
			// appears whether or not a retry follows.
			if (this.minResults > 0) {
				isRetry = this.activity.zoomOutStep();
			} else {
				this.activity.showSearchResult(0, true, (selectedId != -1));
			}

			Toast.makeText(this.context,
					this.context.getString(R.string.s03_error_getssdata),
					Toast.LENGTH_SHORT).show();
		} else if (this.minResults > 0
				&& this.minResults > locations.size()) {
			// Too few stations, such as 2 found with minResults 5, trigger a zoom-out. If
			// zoomOutStep reports a retry, this list is dropped; otherwise the short list is still
			// shown.
			isRetry = this.activity.zoomOutStep();
			if (isRetry) {
				locations.clear();
				locations = null;
			}
		}
		if (!isRetry && locations != null) {
			// An empty but successful result reports zero and returns early, skipping sorting and
			// filtering.
			if (locations.size() == 0) {
				this.activity.showSearchResult(locations.size(), true, (selectedId != -1));
				this.activity = null;
				this.mapView = null;
				this.overlay = null;
				return;
			}
			
			// Without a known position, stations keep their parsed order and no distances are set.
			GeoPoint myPos = this.activity.getMyLocation();
			if (myPos != null) {
				Iterator iterator = locations.iterator();
				FavoriteItem item;
				// The update clause computes the distance for the station that the body just
				// fetched, turning degrees back into micro-degrees.
				for (; iterator.hasNext(); item.distance = GeoUtils
						.distanceMeters(myPos, new GeoPoint((int) (item.latitude * 1000000D),
								(int) (item.longitude * 1000000D)))) {
					item = (FavoriteItem) iterator.next();
				}

				// Sorting by distance means markers are added nearest first.
				Collections.sort(locations, new DistanceComparator(this));
				iterator = locations.iterator();
				while (iterator.hasNext()) {
					FavoriteItem station = (FavoriteItem) iterator
							.next();
					this.overlay.addItem(station);
					// The balloon opens for the matching id even if the filter applied below later
					// hides that station.
					if (this.selectedId == station.id) {
						this.activity.showStoreBalloon(station);
					}
				}
			} else {
				for (Iterator iterator = locations.iterator(); iterator
						.hasNext();) {
					FavoriteItem station = (FavoriteItem) iterator
							.next();
					this.overlay.addItem(station);
					if (this.selectedId == station.id) {
						this.activity.showStoreBalloon(station);
					}
				}
			}

			// The filter runs over every added station, and the count reported is the number left
			// visible.
			this.overlay.applyFilter(this.filterKeys, false);
			this.activity.showSearchResult(this.overlay.size(), true, (selectedId != -1));
			// Clearing empties the list from loadStations; the overlay keeps its own references to
			// the stations.
			locations.clear();
		}
		// Releasing the UI references here means the finished task no longer points at the
		// activity, map view or overlay.
		this.activity = null;
		this.mapView = null;
		this.overlay = null;
		this.filterKeys = null;
	}

	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the loading state shows before the
		// request starts.
		this.activity.showSearchLoading();
	}

	protected void onProgressUpdate(Object obj[]) {
	}
}
