/*
 * Builds a notice dialog once and shows it each time the view it listens to is clicked. The yes
 * button opens a website and the no button just closes the dialog.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.jalriro.noe.eneosNavi.R;

/**
 * ロゴクリックでお知らせを表示するダイアログ
 * 
 */
public final class LogoNoticeDialog implements View.OnClickListener {

	/** 親アクティビティ */
	Activity activity;
	/** ダイアログのビルダー */
	private AlertDialog.Builder builder;
	/** ダイアログ */
	private AlertDialog dialog;
	
	public LogoNoticeDialog(Activity activity) {
		this.activity = activity;
    	builder = new AlertDialog.Builder(this.activity);
    	builder.setMessage(R.string.logo_dialog_note);
    	builder.setPositiveButton("はい", new WebsiteOpenListener(LogoNoticeDialog.this));
    	builder.setNegativeButton("いいえ", new DismissListener(LogoNoticeDialog.this));
    	// The dialog cannot be cancelled, so only the two buttons close it.
    	builder.setCancelable(false);
    	dialog = builder.create();
    	// This is requested before the first show, because window features must be set before the
    	// dialog's content is installed.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onClick(View v) {
			dialog.show();
	}
}
