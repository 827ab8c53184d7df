/*
 * Handles the dialog button that applies a sort. The whole re-sort of the favorites is passed to
 * FavoriteListActivity.sortFavorites, and dialog and which are not used.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class FavoriteConfirmListener implements DialogInterface.OnClickListener{

	final FavoriteListActivity activity;

	FavoriteConfirmListener(FavoriteListActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {

		FavoriteListActivity.sortFavorites(activity);

	}
}
