/*
 * Animation listener that acts only on the end event, switching the activity's aboutCloseButton
 * back on once the animation has finished; start and repeat events do nothing.
 */
package com.jalriro.noe.eneosNavi;

import android.view.animation.Animation;

final class EnableSecondButtonOnAnimationEnd implements Animation.AnimationListener {
	final StoreDetailActivity activity;

	EnableSecondButtonOnAnimationEnd(final StoreDetailActivity activity) {
		this.activity = activity;
	}
	public final void onAnimationStart(final Animation animation) {
		// 何もしません
	}
	public final void onAnimationRepeat(final Animation animation) {
		// 何もしません
	}
	public final void onAnimationEnd(final Animation animation) {
		// ボタンを有効にする
		this.activity.aboutCloseButton.setEnabled(true);
	}

}
