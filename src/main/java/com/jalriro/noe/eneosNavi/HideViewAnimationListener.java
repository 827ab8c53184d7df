/*
 * At the end of the animation, hides the search area layout with GONE and turns the search button
 * back on. Nothing happens at start or repeat.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {

	final MappActivity activity;
	HideViewAnimationListener(MappActivity activity) { this.activity = activity; }
    
	public final void onAnimationEnd(Animation animation) {
		//非表示に
		activity.searchAreaLayout.setVisibility(View.GONE);
		activity.searchButton.setEnabled(true);
	}
	public final void onAnimationRepeat(Animation animation) { /* 何もしない */ }
	public final void onAnimationStart(Animation animation) { /* 何もしない */ }
}
