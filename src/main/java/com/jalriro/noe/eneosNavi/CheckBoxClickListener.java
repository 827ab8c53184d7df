package com.jalriro.noe.eneosNavi;

import android.view.View;
import android.widget.CheckBox;

import com.jalriro.noe.eneosNavi.utils.IconItem;

final class CheckBoxClickListener implements
        View.OnClickListener {
    final MappActivity activity;
    private IconItem item;
    CheckBoxClickListener(MappActivity activity, IconItem item) { this.activity = activity; this.item = item; }

    /**
     * Adds or removes this item's flag according to the new check state. The open balloon is hidden
     * before the pins redraw.
     */
    public final void onClick(View v) {
        CheckBox tempCB = (CheckBox) v;
        if (tempCB.isChecked() == true) {
            activity.filterKeys.add(item.flag);
        } else {
            activity.filterKeys.remove(item.flag);
        }

        activity.hideBalloon();

        activity.pinOverlay.applyFilter(activity.filterKeys, true);
    }
}
