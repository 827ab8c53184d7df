package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.widget.ScrollView;

import com.jalriro.noe.eneosNavi.utils.IconItem;

final class ScrollToTagClickListener implements View.OnClickListener {
	final StoreDetailActivity activity;

	ScrollToTagClickListener(final StoreDetailActivity activity) {
		this.activity = activity;
	}
	/**
	 * The clicked view's tag is an IconItem. Its fileName finds the matching entry in
	 * aboutIconLayout, and if none is found nothing happens.
	 */
	public final void onClick(final View view) {
		IconItem icon = (IconItem) view.getTag();
		
		View v = this.activity.aboutIconLayout.findViewWithTag(icon.fileName);

		if (v != null) {
			ScrollView sv = (ScrollView) activity.aboutIconLayout.findViewById(R.id.about_icon_sv);

			int buf = activity.activity.getResources()
					.getDimensionPixelSize(R.dimen.size_20);

			// 親ビュー2階層分の位置も加算する
			View tag = (View) v.getParent().getParent();
			View tag2 = (View) v.getParent();
			// getTop is measured from the direct parent, so the offsets of both parents and the
			// ScrollView are added, less a size_20 margin. Example: 30+50+400+100-40 = 540.
			int top = v.getTop() + sv.getTop() + tag.getTop() + tag2.getTop()
					- buf;
			activity.showAboutIcons(top);
		}
	}
}
