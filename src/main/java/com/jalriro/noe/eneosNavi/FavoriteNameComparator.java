/*
 * Orders favorite items alphabetically by store name.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.Comparator;

final class FavoriteNameComparator implements Comparator{

    final FavoriteListActivity activity;

	FavoriteNameComparator(FavoriteListActivity activity)
	{
	    super();
	    this.activity = activity;
	}

	/**
	 * 店舗名のソートアルゴリズム
	 * new java.util.Comparatorを定義
	 *  
	 * @param a Object
	 * @param b Object
	 */


	public final int compare(Object a, Object b) {

		FavoriteItem i1 = (FavoriteItem)a;
		FavoriteItem i2 = (FavoriteItem)b;
 
		// String.compareTo compares UTF-16 code units, so names sort by character code rather than
		// by reading.
		return i1.name.compareTo(i2.name);
	}
}
