/*
 * Dialog click handler whose onClick does nothing; it stores the activity reference but never
 * reads it.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final StoreDetailActivity activity;

	NoOpClickListener2(final StoreDetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// 何もしない
	}
}
