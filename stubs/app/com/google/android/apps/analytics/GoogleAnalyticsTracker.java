// Stand-in for the old Google Analytics library (com.google.android.apps.analytics), which no registry serves.
// Nothing is sent: page views wait until dispatch, which writes them to Android's log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public synchronized boolean dispatch() {
		for (String page : pageViews) {
			Log.i("GoogleAnalyticsTracker", accountId + " " + page);
		}
		pageViews.clear();
		return true;
	}

	public synchronized void stop() {
		pageViews.clear();
	}
}
