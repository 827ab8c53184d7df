/*
 * Animation listener that acts only on the end event, setting the activity's aboutIconLayout to
 * GONE so it is hidden and takes no space; start and repeat events do nothing.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class HideViewOnAnimationEnd implements Animation.AnimationListener {
	final StoreDetailActivity activity;

	HideViewOnAnimationEnd(final StoreDetailActivity activity) {
		this.activity = activity;
	}
	public final void onAnimationStart(final Animation animation) {
		// 何もしません
	}
	public final void onAnimationRepeat(final Animation animation) {
		// 何もしません
	}
	public final void onAnimationEnd(final Animation animation) {
		// ビューを隠す
		this.activity.aboutIconLayout.setVisibility(View.GONE);
	}

}
