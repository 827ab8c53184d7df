/*
 * Re-enables the browse slide-out button when the animation it listens to ends.
 * VisibilityAnimationListener disables that button when its own animation starts. Start and repeat
 * events are ignored.
 */
package com.jalriro.noe.eneosNavi;

import android.view.animation.Animation;

/**
* アニメーション終了時にスライドアウトボタンを有効にする AnimationListener
*/
final class ButtonEnableAnimationListener implements Animation.AnimationListener{
	final MappActivity activity;
	/**
	* コンストラクタ
	*/
	ButtonEnableAnimationListener(MappActivity activity) { this.activity = activity; }
	 
	@Override
	public final void onAnimationEnd(Animation animation) {
		// スライドアウトボタンを有効にする
		activity.browseSlideOutButton.setEnabled(true);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		//何もしない
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	//何もしない
	}
}
