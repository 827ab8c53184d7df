/*
 * Re-enables the search-area button and the search text field once an animation finishes. The
 * start and repeat events are ignored.
 */
package com.jalriro.noe.eneosNavi;

import android.view.animation.Animation;

final class EnableButtonsAnimationListener2 implements
        Animation.AnimationListener{

    final DrivingDirectionsActivity activity;

    EnableButtonsAnimationListener2(DrivingDirectionsActivity activity)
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

		// This runs only when the animation ends. A repeating animation therefore enables the
		// controls only when it finally stops.
		activity.searchAreaBtn.setEnabled(true);
		activity.searchEdit.setEnabled(true);

	}

	@Override
    public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
    public final void onAnimationStart(Animation animation)
	{
	}

}
