/*
 * A favorites-screen dialog button handler that does nothing, so pressing the button only closes
 * the dialog.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class NoOpClickListener3 implements DialogInterface.OnClickListener{

	final FavoriteListActivity activity;

    NoOpClickListener3(FavoriteListActivity activity)
    {
        super();
        this.activity = activity;
    }

	public final void onClick(DialogInterface dialog, int which) {
	}
}
