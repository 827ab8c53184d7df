package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class SearchOutRunnable implements Runnable {
	final MappActivity activity;
	SearchOutRunnable(MappActivity activity) { this.activity = activity; }
    
	/**
	 * Plays the close animation, hides the search layout, then clears the hide handler.
	 */
	public final void run() {
		// 検索画面を閉じるアニメーションの作成
		@SuppressWarnings("static-access")
		Animation searchAreaOut = AnimationUtils.loadAnimation(activity.self, R.anim.map_search_out);

		// 検索画面を閉じる
		activity.searchLayout.startAnimation(searchAreaOut);
		activity.searchLayout.setVisibility(View.GONE);

		MappActivity.clearResultHideHandler(activity);
	}
}
