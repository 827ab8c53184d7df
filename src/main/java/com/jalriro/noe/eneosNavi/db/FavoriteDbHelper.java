/*
 * Creates the Favorite table the first time the database file is opened, since SQLiteOpenHelper
 * calls onCreate only when the database does not yet exist.
 */
package com.jalriro.noe.eneosNavi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * お気に入りデータベースを操作するDBヘルパー
 * OpenHelperを継承して処理を上書き
 */
public final class FavoriteDbHelper extends SQLiteOpenHelper {
	
	/**
	 * データベースヘルパークラス
	 * 
	 * @param context
	 * @param name String
	 */
	public FavoriteDbHelper(Context context, String name) {
		// Schema version 1; raising it would make SQLiteOpenHelper call onUpgrade, which changes
		// nothing.
		super(context, name, null, 1);
	}
	
	/**
	 * データベースの作成
	 */
    @Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// This column order sets the indices FavoriteDao reads by.
		sb.append("CREATE TABLE `Favorite` (")
			.append("`_id` integer,")
			.append("`ssname` text,")
			.append("`address` text,")
			.append("`latitude` real,")
			.append("`longitude` real,")
			.append("`create_time` integer,")
			.append("PRIMARY KEY (`_id`)")
			.append(");");
		db.execSQL(sb.toString());
    }

    @Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// データベースバージョンは一個なのでアップグレードなし
    }
}
