/*
 * Gives a favorites row visible press feedback. Touch down shows the pressed background, and
 * lifting or cancelling the touch restores the row's striped background.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

final class FavoriteRowTouchListener implements View.OnTouchListener {

    final FavoriteListAdapter adapter;
	private Context context;
	private View view;
	private int position;

	FavoriteRowTouchListener(FavoriteListAdapter adapter, Context context, int position, View view) {
		this.adapter = adapter;
		this.context = context;
		this.position = position;
		this.view = view;
	}

	public final boolean onTouch(View v, MotionEvent event) {

		switch(event.getAction()){

			case MotionEvent.ACTION_DOWN :
				view.setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.favorite_list_bg_down));
				break;

			case MotionEvent.ACTION_CANCEL:
				// The even/odd choice matches FavoriteListAdapter.getView, so row 4 returns to the
				// even stripe and row 5 to the odd one.
				if (position % 2 == 0) {
					view.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.favorite_list_bg_even));
				} else {
					view.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.favorite_list_bg_odd));
				}
				break;

			case MotionEvent.ACTION_UP:

				if (position % 2 == 0) {
					view.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.favorite_list_bg_even));
				} else {
					view.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.favorite_list_bg_odd));
				}

				break;

		}

	    // Returning false leaves the event unconsumed, so the row's click listener still receives
	    // the tap.
	    return false;
	}
}
