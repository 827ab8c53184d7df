/*
 * Turns the search area button, the search input and the search button back on once the animation
 * ends. Nothing happens on start or repeat, so they keep whatever state the caller set while it
 * plays.
 */
package com.jalriro.noe.eneosNavi;

import android.view.animation.Animation;

final class EnableButtonsAnimationListener implements Animation.AnimationListener {
	
	final MappActivity activity;
	EnableButtonsAnimationListener(MappActivity activity) { this.activity = activity; }
    
	
	public final void onAnimationEnd(Animation animation) {
		activity.searchAreaButton.setEnabled(true);
		activity.searchInput.setEnabled(true);
		activity.searchButton.setEnabled(true);
	}
	public final void onAnimationRepeat(Animation animation) { /* 何もしない */ }
	public final void onAnimationStart(Animation animation) { /* 何もしない */ }
}
