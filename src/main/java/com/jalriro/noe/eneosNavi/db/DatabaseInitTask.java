/*
 * Opens the favorites database once in the background so that SQLiteOpenHelper creates it and its
 * table if they are missing, then closes it; the returned value is ignored.
 */
package com.jalriro.noe.eneosNavi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * お気に入りデータベースの初期化を行うタスク
 * データベースと適切なテーブルが存在しない場合：作成
 */
public final class DatabaseInitTask extends AsyncTask {

	/** 元のコンテキスト */
	private Context context;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public DatabaseInitTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// The name must match the one FavoriteDao uses, or a different database file would be
		// opened.
		FavoriteDbHelper dbHelper = new FavoriteDbHelper(context, "eneosnavidb");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.close();
		return true;
	}

	@Override
	protected final void onPostExecute(Object object) {		
	}

	@Override
	protected final void onProgressUpdate(Object... arg0) {
	}
	
}
