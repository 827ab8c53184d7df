// Stand-in for Google's geocoding service behind Android's Geocoder, which can't be had here (and Robolectric
// leaves getFromLocationName unanswered on sdk 35): a Robolectric shadow that answers from stubs/data/places.json.
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {

	/** The places whose name holds the text, at most maxResults of them. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		try {
			JSONArray places = ApiServer.readJson("places.json").getJSONArray("places");
			for (int i = 0; i < places.length() && found.size() < maxResults; i++) {
				JSONObject place = places.getJSONObject(i);
				if (place.getString("name").contains(locationName)) {
					// Every address gets Locale.JAPAN here, whatever locale the Geocoder was built
					// with; Android's Geocoder answers in that locale.
					Address address = new Address(Locale.JAPAN);
					address.setCountryName("日本");
					address.setAdminArea(place.getString("admin"));
					address.setLocality(place.getString("locality"));
					address.setSubLocality(place.getString("subLocality"));
					address.setThoroughfare(place.getString("thoroughfare"));
					address.setFeatureName(place.getString("name"));
					address.setLatitude(place.getDouble("lat"));
					address.setLongitude(place.getDouble("lng"));
					found.add(address);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return found;
	}
}
