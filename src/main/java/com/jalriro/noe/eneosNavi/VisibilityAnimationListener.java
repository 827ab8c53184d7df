/*
 * Drives the browse panel's closing animation. The slide-out button is disabled while the
 * animation plays; at the end the icon area is removed, the slide-in button is shown and the
 * search area is made invisible.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	final MappActivity activity;

	VisibilityAnimationListener(MappActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
		// アニメーションが終了したら、アイコンエリアを隠してスライドインボタンを表示する
		activity.browseIconArea.setVisibility(View.GONE);
		activity.browseSlideInButton.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike the GONE used for the icon area, keeps the search area's layout space.
		activity.browseSearchArea.setVisibility(View.INVISIBLE);
	}

	public final void onAnimationRepeat(Animation animation) {
		// 何もしない
	}

	public final void onAnimationStart(Animation animation) {
		// アニメーション開始時点で、スライドアウトボタンを操作無効にする
		activity.browseSlideOutButton.setEnabled(false);
	}
}
