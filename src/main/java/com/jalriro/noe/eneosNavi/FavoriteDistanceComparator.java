/*
 * Orders favorite items by distance, nearest first, for sorting the favorites list.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.Comparator;

final class FavoriteDistanceComparator implements Comparator{

    final FavoriteListActivity activity;

	FavoriteDistanceComparator(FavoriteListActivity activity)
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

	    FavoriteItem i1 = (FavoriteItem) a;
	    FavoriteItem i2 = (FavoriteItem) b;
  
	    // Each distance is cast to int first, so values that differ by less than 1 compare as
	    // equal. A negative result puts i1 first.
	    return ((int) i1.distance - (int) i2.distance );
	}
}
