/*
 * Dialog button handler that finishes the activity held in the map screen's self field, whichever
 * button was pressed.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class FinishOnClickListener implements
        DialogInterface.OnClickListener{
    final MappActivity activity;
	FinishOnClickListener(MappActivity activity) { this.activity = activity; }

	public final void onClick(DialogInterface dialog, int which)
    {
        // アクティビティを終了する
        activity.self.finish();
    }
}
