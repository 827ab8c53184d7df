/*
 * Handler for the notice dialog's negative button; it does nothing because AlertDialog closes
 * itself after a button click.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるだけの処理
 * 
 * 
 */
final class DismissListener implements DialogInterface.OnClickListener {

	/** このリスナーのダイアログ  */
	final LogoNoticeDialog owner;
	
	DismissListener(LogoNoticeDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じるだけ
	}
}
