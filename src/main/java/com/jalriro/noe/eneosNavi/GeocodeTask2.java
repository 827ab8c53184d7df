package com.jalriro.noe.eneosNavi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Geocodes a typed place name off the UI thread. One match centers the map on it, and several
 * matches are offered in a choice dialog.
 */
public final class GeocodeTask2 extends AsyncTask {

	List results;
	
	DrivingDirectionsActivity activity;
	
	private CharSequence[] items;
	
	private String query;

	private int limit;
	
	private ProgressDialog progressDialog;
	
	private AlertDialog.Builder dialogBuilder;

	private AlertDialog dialog;

	@SuppressWarnings("unused")
	private Map cache;

	private boolean searching;

	public GeocodeTask2(DrivingDirectionsActivity activity) {
		super();
		this.activity = activity;
		limit = 300;
		this.searching = false;
		// The spinner cannot be cancelled by the user, so every branch of onPostExecute has to
		// dismiss it.
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("検索中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		cache = new HashMap();
	}

	/**
	 * geocode
	 * 
	 * @param location
	 *            String
	 * @return List
	 */
	private List geocode(String... location) {
		
		// Lookups run by tasks that share this activity take turns on its lock.
		synchronized (activity) {
			
			List addressList = null;
			
			if (!isCancelled()) {
				
				Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
				
				try {
					// The raw input is kept so the failure toast can echo what the user typed.
					query = location[0];
					// The name is converted with GeoUtils.toHalfWidth and at most 10 addresses are
					// asked for. An IOException leaves the list null, which onPostExecute reports
					// as a failed search.
					addressList = geocoder.getFromLocationName(GeoUtils
							.toHalfWidth(location[0]), 10);
			
				} catch (IOException e1) {
				}
			}
			return addressList;
		}
	}

	/**
	 * buildItemLabels
	 * 
	 */
	private CharSequence[] buildItemLabels() {
	
		// Builds one label per result, in the same order as results, so a dialog index maps
		// straight to results.get(which).
		CharSequence[] labels = null;
		
		labels = new CharSequence[results.size()];
		for (int i = 0; i < results.size(); ++i) {
			labels[i] = GeoUtils.formatAddress((Address) results.get(i));
		}
		
		return labels;
	}

	// This method is called on a worker thread by the AsyncTask
	// framework to perform the asynchronous work.
	protected final Object doInBackground(Object[] params) {
		// execute on the raw type passes an Object[], so the arguments are copied into their own type.
		return geocode(Arrays.copyOf(params, params.length, String[].class));
	}

	/*
	 * This method is called on the GUI thread by the AsyncTask
	 * framework to update the UI. The parameter passed to it is the
	 * result of the time-consuming operation, so you might want to
	 * validate it before touching the UI, in case the result is null
	 * because something went wrong.
	 */
	protected final void onPostExecute(Object parama) {
		// Null (lookup failed or cancelled) and an empty list (no match) both end in the same
		// toast.
		results = (List) parama;
		if(results == null){
			
			progressDialog.dismiss();
			
			Toast.makeText(activity, query + activity.getString(R.string.s03_error_search01),
					Toast.LENGTH_SHORT).show();
			
		}else if(results.size() > 0){
			
			// Sorting before the labels are built keeps labels and results aligned. Addresses with
			// no country name go last.
			Collections.sort(results, new CountryNameComparator(this));
			
			items = buildItemLabels();
			
			if (this.results.size() == 1) {
				// only a single match was found in geocoder
				Address address = (Address) results.get(0);
				// Converts degrees to the microdegrees GeoPoint takes, e.g. 35.681236 becomes
				// 35681236. The cast truncates toward zero.
				int latitude = (int) (address.getLatitude() * 1E6);
				int longitude = (int) (address.getLongitude() * 1E6);
				GeoPoint point = new GeoPoint(latitude, longitude);
				activity.centerMap(point);
				progressDialog.dismiss();
				
			} else {
				
				// multiple matches found
				dialogBuilder = new AlertDialog.Builder(activity);
				dialogBuilder.setIcon(android.R.drawable.ic_menu_more);
				dialogBuilder.setTitle(R.string.s03_dialog_search_title);
				// The listener reads results by index, so results must stay unchanged while this
				// dialog is open.
				dialogBuilder.setItems(items, new AddressSelectListener(this));
				dialogBuilder.setCancelable(true);
				dialog = dialogBuilder.create();
				
				// The spinner goes away before the choice dialog appears, so the two are never
				// shown together.
				progressDialog.dismiss();
				
				dialog.show();
			}
			
		}else{
			progressDialog.dismiss();
			
			Toast.makeText(activity,query + activity.getString(R.string.s03_error_search01),
					Toast.LENGTH_SHORT).show();
		
		}

	}

	// This method is called on the main GUI thread.
	protected final void onPreExecute() {
		progressDialog.show();
	}

	// This method is also called on the main GUI thread.
	protected final void onProgressUpdate(Object[] values) {
	}
}
