/*
 * Opens the row's link with an ACTION_VIEW intent started from the adapter's activity; an empty
 * link makes the tap do nothing.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements
        View.OnClickListener{
    final NewsAdapter adapter;
	private String url;
	UrlClickListener(NewsAdapter adapter, String url) { 
		this.adapter = adapter;
		this.url = url;
	}
		    
	public final void onClick(View v)
	{
		if (url.equals("") != true){
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        adapter.activity.startActivity(intent);
		}
	}
}
