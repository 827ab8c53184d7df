/*
 * Hides the search-area layout when its hide animation ends. Setting it to GONE also releases the
 * space the layout used.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener2 implements
        Animation.AnimationListener{

    final DrivingDirectionsActivity activity;

    HideViewAnimationListener2(DrivingDirectionsActivity activity)
    {
        super();
        this.activity = activity;
    }
	/*
	 * ===============================================================
	 * SUMMARY :This code executes the tasks after
	 *              animation is completed.
	 * ===============================================================
	 */

	public final void onAnimationEnd(Animation animation) {
		// hide
		activity.searchAreaLayout.setVisibility(View.GONE);
	}

	/**
	 * This callback is empty, so the layout stays visible for the whole animation and disappears
	 * only in onAnimationEnd.
	 */
	@Override
    public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
    public final void onAnimationStart(Animation animation)
	{
	}
}
