package com.jalriro.noe.eneosNavi.db;

import android.os.AsyncTask;

import com.jalriro.noe.eneosNavi.utils.EneosActivity;

import java.util.Arrays;

/**
 * お気に入りの取得
 * 
 * 
 */
public final class FavoriteQueryTask extends AsyncTask {

	/** 呼出し元画面 */
	private EneosActivity activity;
	/** お気に入りのデータアクセス */
	private FavoriteDao dao = null;
	
	/**
	 * @param activity 元画面
	 */
	public FavoriteQueryTask(EneosActivity activity) {
		// The operation comes from each request's type rather than a constructor mode, so one task
		// covers lookup, insert and delete.
		this.activity = activity;
		// DB操作用オブジェクトを生成
		dao = new FavoriteDao(this.activity.getApplicationContext());
	}
	
	/**
	 * お気に入りの取得
	 * 
	 * @param params
	 * @return
	 */
	private FavoriteResult query(FavoriteResult... params) {
		synchronized (activity) {
			FavoriteResult param = params[0];
			FavoriteResult result = new FavoriteResult();
			// Copied because onPostExecute dispatches on the result's type.
			result.type = param.type;
			switch (param.type) {
			case 1: // お気に入り登録確認
				// お気に入り存在チェック
				result.favorite = dao.findFavorite(param.favorite.id);
				break;
			case 2: // お気に入り追加
				// お気に入り追加
				result.flag = dao.insertFavorite(param.favorite);
				break;
			case 3: // お気に入り削除
				// お気に入り削除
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
		return query(Arrays.copyOf(args, args.length, FavoriteResult[].class));
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		FavoriteResult result = (FavoriteResult)object;
		switch (result.type) {
		case 1: // お気に入り登録確認
			// Only lookups reach the activity. Insert and delete call static hooks on
			// EneosActivity, whose bodies are empty.
			this.activity.handleResult(result);
			break;
		case 2: // お気に入り追加
			EneosActivity.showLoadingError();
			break;
		case 3: // お気に入り削除
			EneosActivity.hideLoadingDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onProgressUpdate(Object... arg0) {
	}
}
