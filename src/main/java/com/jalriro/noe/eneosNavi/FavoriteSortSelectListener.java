package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class FavoriteSortSelectListener implements DialogInterface.OnClickListener{

	final FavoriteListActivity activity;

	FavoriteSortSelectListener(FavoriteListActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only records the choice. The list is re-sorted later, when FavoriteConfirmListener calls
		// sortFavorites.
		activity.sortMode = which;
	}
}
