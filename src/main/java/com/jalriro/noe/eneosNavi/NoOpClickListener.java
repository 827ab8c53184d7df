/*
 * Dialog button handler that does nothing, so pressing its button only closes the dialog, as
 * AlertDialog buttons do by default.
 */
package com.jalriro.noe.eneosNavi;

import android.content.DialogInterface;

final class NoOpClickListener implements
        DialogInterface.OnClickListener{
    final MappActivity activity;
	NoOpClickListener(MappActivity activity) { this.activity = activity; }
    
	public final void onClick(DialogInterface dialog, int which)
    {
    }
}
