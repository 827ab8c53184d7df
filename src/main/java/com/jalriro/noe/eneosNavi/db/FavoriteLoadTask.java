/*
 * Runs one favorites operation for FavoriteListActivity off the UI thread, chosen by the mode
 * given to the constructor: 1 lists, 2 inserts, 3 deletes. Only mode 1 builds and shows a spinner
 * and hands the list back to the activity. Modes 2 and 3 store their outcome in result.flag, but
 * it is not passed on. The first execute argument must be a FavoriteResult that carries text for
 * mode 1, or favorite for modes 2 and 3.
 */
package com.jalriro.noe.eneosNavi.db;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jalriro.noe.eneosNavi.FavoriteListActivity;

import java.util.Arrays;

/**
 * お気に入りの取得
 * 
 * 
 */
public final class FavoriteLoadTask extends AsyncTask {

	/** 呼出し元画面 */
	private FavoriteListActivity activity;
	/**
	 * お気に入り操作実行のモード
	 * 1…お気に入り一覧読込
	 * 2…お気に入り追加
	 * 3…お気に入り削除
	 */
	private int mode;
	/** お気に入りのデータアクセス */
	private FavoriteDao dao = null;
	/** 読込中表示 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * @param activity 元画面
	 */
	public FavoriteLoadTask(FavoriteListActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
		// DB操作用オブジェクトを生成
		dao = new FavoriteDao(this.activity.getApplicationContext());
		// 画面表示タイプから動作を切り替え
		switch (mode) {
		case 1: // お気に入り一番号リスト
			// Other modes leave progressDialog null, so onPreExecute and onPostExecute touch it
			// only in mode 1.
			progressDialog = new ProgressDialog(this.activity);
			progressDialog.setMessage("お気に入り取得中・・・");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			break;
		default:
			return;
		}
	}
	
	/**
	 * お気に入りの取得
	 * 
	 * @param params
	 * @return
	 */
	private FavoriteResult loadFavorites(FavoriteResult... params) {
		// Locking the activity keeps this DAO work from overlapping with other tasks that lock the
		// same object.
		synchronized (activity) {
			FavoriteResult param = params[0];
			FavoriteResult result = new FavoriteResult();
			switch (mode) {
			case 1: // お気に入り一番号リスト
				// text is used as the ORDER BY column, sorted descending.
				result.favorites = dao.listFavorites(param.text);
				break;
			case 2: // お気に入り追加
				result.flag = dao.insertFavorite(param.favorite);
				break;
			case 3: // お気に入り削除
				result.flag = dao.deleteFavorite(param.favorite.id);
				break;
			default:
				break;
			}
			return result;
		} // end of synchronized
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// execute on the raw type passes an Object[], so the arguments are copied into their own type.
		return loadFavorites(Arrays.copyOf(args, args.length, FavoriteResult[].class));
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		FavoriteResult result = (FavoriteResult)object;
		switch (mode) {
		case 1: // お気に入り一番号リスト
			// お気に入りの一覧をアクティビティにセットする
			activity.setFavorites(result.favorites);
			progressDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onPreExecute() {
		switch (mode) {
		case 1: // お気に入り一番号リスト
			progressDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onProgressUpdate(Object... arg0) {
	}
}
