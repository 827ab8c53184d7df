/*
 * Enables the about screen's close button only when the animation finishes. It keeps whatever
 * state the caller gave it until the animation has played out.
 */
package com.jalriro.noe.eneosNavi;

import android.view.animation.Animation;

final class EnableViewAnimationListener implements Animation.AnimationListener {
	final MappActivity activity;
	EnableViewAnimationListener(MappActivity activity) { this.activity = activity; }
    
	@Override
	public final void onAnimationEnd(Animation animation) {
		//EnabledをYESに
		activity.aboutCloseButton.setEnabled(true);
	}
	@Override
	public final void onAnimationRepeat(Animation animation) { /* 何もしない */ }
	@Override
	public final void onAnimationStart(Animation animation) { /* 何もしない */ }
}
