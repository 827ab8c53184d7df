/*
 * Handles a pick in the share dialog: position 0 opens a tweet intent, 1 a Facebook sharer page
 * and 2 a mail composer, each carrying the store name and a detail-page link built from getScode
 * of the store id. Each choice first records a tracker page view, and the built intent is then
 * started from the activity.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ShareClickListener implements DialogInterface.OnClickListener {
	final StoreDetailActivity activity;

	ShareClickListener(final StoreDetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int position) {
		Intent intent = null;
		Uri uri;

		switch (position) {
		case 0:
			activity.tracker.trackPage("app/share/twitter/");

			String twitterUrl = "";
			String twitterHashtag = "";
			try {
				// Name and link are encoded together as the single text parameter; if encoding
				// throws, both strings stay empty.
				twitterUrl = URLEncoder.encode(
						"FUELMARK - " + activity.storeData.name
						+ " http://fuelmark-ss.example/search/ss/pc/detail.php?SCODE="
						+ StoreDetailActivity.getScode(activity.storeData.id), "UTF-8");
				twitterHashtag = URLEncoder.encode("ＦＵＥＬＭＡＲＫ", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			uri = Uri.parse("http://twitter.com/intent/tweet?text="
					+ twitterUrl
					+ "&hashtags="
					+ twitterHashtag);
			intent = new Intent(Intent.ACTION_VIEW, uri);

			break;

		case 1:
			activity.tracker.trackPage("app/share/facebook/");

			String url = "";
			String title = "";
			try {
				// Link and title are encoded separately because they fill the u and t query
				// parameters.
				url = URLEncoder.encode(
						"http://fuelmark-ss.example/search/ss/pc/detail.php?SCODE="
						+ StoreDetailActivity.getScode(activity.storeData.id), "UTF-8");
				title = URLEncoder.encode("FUELMARK - " + activity.storeData.name
						+ " http://fuelmark-ss.example/search/ss/pc/detail.php?SCODE="
						+ StoreDetailActivity.getScode(activity.storeData.id), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			uri = Uri.parse("http://www.facebook.com/sharer.php?u=" + url
					+ "&t=" + title);
			intent = new Intent(Intent.ACTION_VIEW, uri);

			break;

		case 2:
			activity.tracker.trackPage("app/share/mail/");

			uri = Uri.parse("mailto:");
			// A bare mailto: URI with ACTION_SENDTO targets mail apps and leaves the recipient
			// blank; subject and body come from the extras.
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "FUELMARK - "
					+ activity.storeData.name);
			intent.putExtra(Intent.EXTRA_TEXT,
					"http://fuelmark-ss.example/search/ss/pc/detail.php?SCODE="
							+ StoreDetailActivity.getScode(activity.storeData.id));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			break;
		}

		activity.startActivity(intent);
	}
}
