/*
 * Dialog button handler that builds a tel: URI from the store's tel in storeData and starts
 * ACTION_CALL, which places the call directly rather than opening the dialer.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallClickListener implements DialogInterface.OnClickListener {
	final StoreDetailActivity activity;

	CallClickListener(final StoreDetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		Uri uri = Uri.parse("tel:" + this.activity.storeData.tel);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		this.activity.startActivity(intent);
	}
}
