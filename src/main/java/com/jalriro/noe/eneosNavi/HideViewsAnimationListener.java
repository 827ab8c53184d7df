/*
 * Finishes closing the route search panel when its hide animation ends. The panel is removed from
 * the layout, the map cover and alert text disappear, and the map, search and locate controls
 * become usable again.
 */
package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements
        Animation.AnimationListener{

    final DrivingDirectionsActivity activity;

    HideViewsAnimationListener(DrivingDirectionsActivity activity)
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
		activity.searchLayout.setVisibility(View.GONE);
		// Map clicks and zoom controls return only at this point, so the map cannot be used while
		// the panel is still moving away.
		activity.mapView.setClickable(true);
		activity.mapView.setBuiltInZoomControls(true);
		activity.searchDisabledIcon.setVisibility(View.GONE);
		activity.searchBtn.setEnabled(true);
		activity.locateBtn.setEnabled(true);
		activity.mapCover.setVisibility(View.GONE);
		activity.alertText.setVisibility(View.GONE);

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
