/*
 * Base activity providing empty hooks that FavoriteQueryTask calls from onPostExecute when a
 * favorites operation finishes.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.app.Activity;

import com.jalriro.noe.eneosNavi.db.FavoriteResult;

/**
 * スクリーン管理クラスの基底
 * 
 * 
 */
public class EneosActivity extends Activity {

	public static void showLoadingError() {
	}
	public static void hideLoadingDialog() {
	}
	public void handleResult(FavoriteResult result) {
	}
}
