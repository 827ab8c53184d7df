/*
 * Reads and writes rows of the Favorite table through FavoriteDbHelper. Each public method opens a
 * connection from the helper, runs one query or statement, and closes it in a finally block, so no
 * connection is held between calls. Insert and delete first call findFavorite, which opens and
 * closes its own readable connection before the writable one is taken. Both report true when there
 * is nothing to do.
 */
package com.jalriro.noe.eneosNavi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * sqliteデータベースのお気に入りDBの操作をまとめたクラス
 */
public final class FavoriteDao {

	/** お気に入りデータベースの管理 */
	private FavoriteDbHelper dbHelper = null;
	/** 読み書き可能なデータベース */
	private SQLiteDatabase database = null;
	
	/**
	 * データアクセスオブジェクトのコンストラクタ
	 * 
	 * @param context アプリケーションのコンテキスト
	 */
	public FavoriteDao(Context context) {
		dbHelper = new FavoriteDbHelper(context, "eneosnavidb");
	}
	
	/**
	 * カーソルからお気に入りに変換
	 * 
	 * @param cursor カーソル
	 * @return お気に入り
	 */
	private static FavoriteItem cursorToFavorite(Cursor cursor) {
		FavoriteItem favoriteItem = new FavoriteItem();
		// Column positions follow the CREATE TABLE order in FavoriteDbHelper (_id, ssname,
		// address, latitude, longitude, create_time), which SELECT * returns; reordering that
		// schema breaks this mapping.
		favoriteItem.id = cursor.getInt(0);
		favoriteItem.name = cursor.getString(1);
        favoriteItem.address = cursor.getString(2);
        favoriteItem.latitude = cursor.getDouble(3);
        favoriteItem.longitude = cursor.getDouble(4);
        favoriteItem.createTime = cursor.getLong(5);
		return favoriteItem;
	}
	
	/**
	 * お気に入りリストの取得
	 * 
	 * @param orderBy orderby句の条件
	 * @return お気に入りのリスト
	 */
	public List listFavorites(String orderBy) {
		database = dbHelper.getReadableDatabase();
		StringBuffer query = new StringBuffer();
		// orderBy goes straight into the SQL, so it must be a column name such as create_time;
		// rows come back with the largest value first.
		query.append("SELECT * FROM Favorite order by " + orderBy + " DESC");
		List favorites = new ArrayList();
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			cursor.moveToFirst();
			// On an empty table moveToFirst fails and isAfterLast is already true, so an empty
			// list is returned.
			while (!cursor.isAfterLast()) {
				FavoriteItem favorite = cursorToFavorite(cursor);
				favorites.add(favorite);
				cursor.moveToNext();
			}
			cursor.close();
		} finally {
			// データベースを解放
			database.close();
		}
		database = null;
		return favorites;
	}
	
	/**
	 * お気に入りの削除
	 * 削除に失敗した場合はfalse
	 * 
	 * @param id お気に入りのID
	 * @return 削除結果
	 */
	public boolean deleteFavorite(int id) {
		// Starts true, so deleting an id that is not stored counts as success.
		boolean result = true;
		if (findFavorite(id) != null) {
			database = dbHelper.getWritableDatabase();
			try {
				String whereClause = "_id = " + id;
	            int rows = database.delete("Favorite", whereClause, null);
	            if (rows == -1)
	                result = false;
			} finally {
				database.close();
			}
		}
		return result;
	}

	/**
	 * お気に入りの追加
	 * 追加に失敗した場合はfalse
	 * 
	 * @param favorite お気に入り本体
	 * @return 追加結果
	 */
	public boolean insertFavorite(FavoriteItem favorite) {
		boolean result = true;
		// An id that is already stored is left unchanged and still reports true.
		if (findFavorite(favorite.id) == null) {
			database = dbHelper.getWritableDatabase();
			try {
				// テーブルにセットするための設定値を指定
		        ContentValues values = new ContentValues();
		        values.put("_id", favorite.id);
		        values.put("ssname", favorite.name);
		        values.put("address", favorite.address);
		        values.put("latitude", favorite.latitude);
		        values.put("longitude", favorite.longitude);
		        // The stored time is the moment of insertion, not favorite.createTime.
		        values.put("create_time", System.currentTimeMillis());
		        // Insert実行 エラーの場合はrowに-1が返る
		        long row = database.insert("Favorite", null, values);
		        if (row == -1)
		        	result = false;
			} finally {
				database.close();
			}
		}
        return result;
	}
	
	/**
	 * お気に入りの検索
	 * 
	 * @param id お気に入りのID
	 * @return お気に入り
	 */
	public FavoriteItem findFavorite(int id) {
		FavoriteItem favorite = null;
		database = dbHelper.getReadableDatabase();
		StringBuffer query = new StringBuffer();
		query.append("SELECT *").append(" FROM").append(" Favorite WHERE").append(" _id = " + id);
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			cursor.moveToFirst();
			// _id is the primary key, so at most one row matches; no match returns null.
			if (cursor.getCount() != 0) {
				favorite = cursorToFavorite(cursor);
			}
			cursor.close();
		} finally {
			database.close();
		}
		database = null;
		return favorite;
	}
}
