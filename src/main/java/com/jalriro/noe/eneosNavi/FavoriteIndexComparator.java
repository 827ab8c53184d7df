/*
 * Puts favorites back into ascending order of each item's index field.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.Comparator;

final class FavoriteIndexComparator implements Comparator{

    final FavoriteListActivity activity;

	FavoriteIndexComparator(FavoriteListActivity activity)
	{
	    super();
	    this.activity = activity;
	}

    /**
	 * new java.util.Comparatorを定義
	 * 
	 * @param a Object
	 * @param b Object
	 */


    public final int compare(Object a, Object b) {

		FavoriteItem i1 = (FavoriteItem)a;
		FavoriteItem i2 = (FavoriteItem)b;

		// A negative result puts i1 first; for example, index 2 against index 5 gives -3.
		return i1.index - i2.index;
	}
}
