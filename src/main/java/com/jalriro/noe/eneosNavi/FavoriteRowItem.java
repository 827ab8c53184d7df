/*
 * Holds the three ready-formatted display strings of one favorites row, which FavoriteListAdapter
 * puts into the row's text views.
 */
package com.jalriro.noe.eneosNavi;

/**
<p>一覧1行分のデータモデル。</p>
 */

final class FavoriteRowItem {

    final FavoriteListActivity activity;

    String distance;
	String name;
	String address;

    /** コンストラクタ */
    public FavoriteRowItem(FavoriteListActivity activity, String distance, String name, String address) {
        this.activity = activity;
    	this.distance = distance;
    	this.name = name;
    	this.address = address;
    }
}
