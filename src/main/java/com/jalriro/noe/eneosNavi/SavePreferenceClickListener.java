/*
 * Records true under the s02 preference key in the private s02 preference file when its dialog
 * button is pressed. commit writes the value synchronously before returning.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SavePreferenceClickListener implements
        DialogInterface.OnClickListener{
    final MappActivity activity;
	SavePreferenceClickListener(MappActivity activity) { this.activity = activity; }
    
	/**
	 * The which argument is ignored, so the same value is stored from any button this listener is
	 * attached to.
	 */
	public final void onClick(DialogInterface dialog, int which)
    {
        // 設定に true を保存する
        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(activity.getString(R.string.s02_preferendce_key), true);
        editor.commit();
    }
}
