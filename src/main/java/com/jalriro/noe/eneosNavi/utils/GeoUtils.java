/*
 * Helpers for map search: the distance between two GeoPoints, text forms of a distance and of a
 * geocoded Address, and conversion of full-width letters and digits to ASCII. All are static and
 * keep no state.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.location.Address;

import com.google.android.maps.GeoPoint;

/**
 * 地図検索関係のユーティリティ系
 * 
 */
public final class GeoUtils {

	/**
	 * 2地点の座標から距離を取得します
	 * 
	 * @param gp1 起点
	 * @param gp2 終点
	 * @return 距離（メートル）
	 */
	public static int distanceMeters(GeoPoint gp1, GeoPoint gp2) {
		// GeoPoint stores microdegrees; dividing by 1E6 gives degrees, and the factor turns them
		// into radians.
		double lat1 = gp1.getLatitudeE6() / 1E6 * (Math.PI / 180.0);
		double lon1 = gp1.getLongitudeE6() / 1E6 * (Math.PI / 180.0);
		double lat2 = gp2.getLatitudeE6() / 1E6 * (Math.PI / 180.0);
		double lon2 = gp2.getLongitudeE6() / 1E6 * (Math.PI / 180.0);
		// 基準点の緯度での半径Nを計算                                
		double n1 = (6378136 / Math.sqrt(1 - (0.00669447 * Math.sin(lat1) * Math.sin(lat1))));
		double n2 = (6378136 / Math.sqrt(1 - (0.00669447 * Math.sin(lat2) * Math.sin(lat2))));
		// 地心直交座標に変換
		double xa = n1 * Math.cos(lat1) * Math.cos(lon1);
		double ya = n1 * Math.cos(lat1) * Math.sin(lon1);
		double za = n1 * (1.0 - 0.00669447) * Math.sin(lat1);
		double xb = n2 * Math.cos(lat2) * Math.cos(lon2);
		double yb = n2 * Math.cos(lat2) * Math.sin(lon2);
		double zb = n2 * (1.0 - 0.00669447) * Math.sin(lat2);
		// 2点間の直線距離から地表上の弧の長さを計算
		return (int) (Math.asin(Math.sqrt((za - zb) * (za - zb) + ((ya - yb) * (ya - yb) + (xa - xb) * (xa - xb))) / 2.0 / 6378136)
			* 2 * 6378136);
	}

	/**
	 * 距離の表示形式の生成
	 * 
	 * 
	 * @param meters 距離
	 * @return 整形した距離
	 */
	public static String formatDistance(double meters) {
		String result = "";
		// Values of 1000 or more are shown in kilometres to one decimal with String.format under
		// the default locale, so 1234 gives 1.2km. Smaller values append the double as it is, so
		// 500 gives 500.0m.
		if (meters >= 1000) {
			double distance = meters / 1000;
			String string = String.format("%.1f", distance);
			result += string;
			result += "km";
		} else {
			result += meters;
			result += "m";
		}
		return result;
	}
	
	/**
	 * アドレス情報の出力形式
	 *
	 * @param address アドレス情報
	 * @return 住所文字列
	 */
	public static String formatAddress(Address address) {
		// Parts run from the largest area to the smallest, are joined by >, and are skipped when
		// null; if all are null the result is empty.
		String admin = address.getAdminArea();
		String city = address.getLocality();
		String county = address.getSubAdminArea();
		String subcounty = address.getSubLocality();
		String street = address.getThoroughfare();
		String number = address.getSubThoroughfare();
		String feature = address.getFeatureName();
		StringBuffer sb = new StringBuffer();
		if (admin != null) {
			sb.append(admin);
		}
		if (city != null) {
			if (sb.length() != 0) {
				sb.append(">");
			}
			sb.append(city);
		}
		if (county != null) {
			if (sb.length() != 0) {
				sb.append(">");
			}
			sb.append(county);
		}
		if (subcounty != null) {
			if (sb.length() != 0) {
				sb.append(">");
			}
			sb.append(subcounty);
		}
		if (street != null) {
			if (sb.length() != 0) {
				sb.append(">");
			}
			sb.append(street);
		}
		if (number != null) {
			if (sb.length() != 0) {
				sb.append(">");
			}
			sb.append(number);
		}
		// feature is appended only when no earlier part equals it.
		if (feature != null) {
			// featureは都道府県や市区町村や丁目などの一致した場合は不要
			boolean diff = true;
			// 都道府県と等しい
			if (admin != null) {
				diff = admin.equals(feature) ? false : true;
			}
			// 市区町村と等しい
			if (diff && city != null) {
				diff = city.equals(feature) ? false : true;
			}
			// 郡・区と等しい
			if (diff && county != null) {
				diff = county.equals(feature) ? false : true;
			}
			// 市区町村以下と等しい
			if (diff && subcounty != null) {
				diff = subcounty.equals(feature) ? false : true;
			}
			// 丁目と等しい
			if (diff && street != null) {
				diff = street.equals(feature) ? false : true;
			}
			// 番、街路と等しい
			if (diff && number != null) {
				diff = number.equals(feature) ? false : true;
			}
			// With admin A, locality B and feature B the result is A>B, while feature C would give
			// A>B>C.
			if (diff) {
				if (sb.length() != 0) {
					sb.append(">");
				}
				sb.append(feature);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 全角英数字→半角の変換
	 * 
	 * @param src 変換元
	 * @return 変換結果
	 */
	public static String toHalfWidth(String src) {
		StringBuilder sb = new StringBuilder(src);
		for (int i = 0; i < sb.length(); i++) {
		     char c = sb.charAt(i);
		     // Full-width digits and Latin letters sit at one fixed offset from their ASCII forms,
		     // so subtracting '０' - '0' maps each of them, e.g. 'Ａ' to 'A'. Other characters are
		     // kept, and src must not be null.
		     if (('０' <= c && c <= '９') || ('Ａ' <= c && c <= 'Ｚ') ||('ａ' <= c && c <= 'ｚ')) {
		        c -= '０' - '0';
		        sb.setCharAt(i, c);
		     }
		}
		return sb.toString();
	}
}
