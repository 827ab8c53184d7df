/*
 * Handles the notice dialog's yes button by asking the owner's activity to open the site's page
 * with an ACTION_VIEW intent, which the system hands to an app that can show the link.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Webサイトを開く画面のリスナー
 * 
 * 
 */
final class WebsiteOpenListener implements DialogInterface.OnClickListener {

	/** このリスナーのダイアログ  */
	final LogoNoticeDialog owner;
	
	WebsiteOpenListener(LogoNoticeDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sp.fuelstation.example"));
		owner.activity.startActivity(i);
	}
}
