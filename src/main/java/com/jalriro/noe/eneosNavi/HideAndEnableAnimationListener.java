/*
 * When the animation ends, removes the about layout with GONE and makes the map view clickable
 * again. Start and repeat are ignored.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class HideAndEnableAnimationListener implements Animation.AnimationListener {
	final MappActivity activity;
	HideAndEnableAnimationListener(MappActivity activity) { this.activity = activity; }
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		//非表示に
		activity.aboutLayout.setVisibility(View.GONE);
		activity.mapView.setClickable(true);
	}
	public final void onAnimationRepeat(Animation animation) { /* 何もしない */ }
	public final void onAnimationStart(Animation animation) { /* 何もしない */ }
}
