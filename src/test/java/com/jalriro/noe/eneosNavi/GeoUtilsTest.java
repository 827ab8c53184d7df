/*
 * Unit tests of GeoUtils' pure helpers: distance between GeoPoints given in microdegrees, metre
 * and kilometre formatting, joining address parts, and full-width to half-width conversion.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;

import android.location.Address;

import com.google.android.maps.GeoPoint;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

	@Test
	public void distanceOfOneDegreeOnTheEquator() {
		// a degree of longitude on the equator is 111,319.49 m
		assertEquals(111319, GeoUtils.distanceMeters(new GeoPoint(0, 0), new GeoPoint(0, 1000000)), 1);
		assertEquals(0, GeoUtils.distanceMeters(new GeoPoint(35681236, 139767125), new GeoPoint(35681236, 139767125)));
	}

	@Test
	public void distancesBelow1000mShowInMetresAndFromThereInKilometres() {
		assertEquals("850.0m", GeoUtils.formatDistance(850));
		assertEquals("1.0km", GeoUtils.formatDistance(1000));
		// Kilometres keep one decimal: 1234 gives 1.2km.
		assertEquals("1.2km", GeoUtils.formatDistance(1234));
	}

	@Test
	public void addressLeavesOutAFeatureEqualToOneOfItsParts() {
		Address address = new Address(Locale.JAPAN);
		address.setAdminArea("東京都");
		address.setLocality("中央区");
		address.setSubLocality("八重洲");
		address.setThoroughfare("一丁目");
		address.setFeatureName("八重洲");
		// Parts are joined with '>'; a feature name equal to the sub-locality 八重洲 is dropped,
		// while 八重洲ビル is kept.
		assertEquals("東京都>中央区>八重洲>一丁目", GeoUtils.formatAddress(address));
		address.setFeatureName("八重洲ビル");
		assertEquals("東京都>中央区>八重洲>一丁目>八重洲ビル", GeoUtils.formatAddress(address));
	}

	@Test
	public void fullWidthLettersAndDigitsBecomeHalfWidth() {
		// Only letters and digits change; the ideographic space and kanji stay as they are.
		assertEquals("ABC123xyz　東京", GeoUtils.toHalfWidth("ＡＢＣ１２３ｘｙｚ　東京"));
	}
}
