/*
 * After each edit of the watched text field, tells the driving-directions controller to select
 * that field. The before-change and on-change callbacks do nothing.
 */
package com.jalriro.noe.eneosNavi;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

	final DrivingDirectionsActivity activity;
	
	private DrivingDirectionsActivity controller;

	private View view;

	public SearchTextWatcher(DrivingDirectionsActivity activity, DrivingDirectionsActivity controller, View view)
	{
		this.activity = activity;
		this.controller = controller;
		this.view = view;
	}

	@Override
    public final void afterTextChanged(Editable s) {

		// This runs for every change, including text that code sets with setText.
		controller.selectInputField(view);
	
	}

	@Override
    public final void beforeTextChanged(CharSequence s,int start,int count,int after) {
	}

	@Override
    public final void onTextChanged(CharSequence s,int start,int before,int count) {
	}

}
