/*
 * Wraps the shared GoogleAnalyticsTracker instance: the constructor starts it for the context,
 * trackPage records page views, dispatch sends them, and stop ends tracking.
 */
package com.jalriro.noe.eneosNavi.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Google Analyticsで計測する場合の制御
 * 
 */
public final class AnalyticsTracker {

	/** 非同期でGoogleAnalyticsにPVを投げる */
	private GoogleAnalyticsTracker tracker;
	/** アプリケーションのコンテキスト */
	private Context context;
	
	public AnalyticsTracker(Context context) {
		this.context = context;
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", this.context);
	}
	
	/**
	 * メソッド実行と同時にPVを非同期でGoogle Analyticsに投げる
	 */
	public final void dispatch() {
		tracker.dispatch();
	}
	
	public final void trackPage(String pageName) {
		// A leading slash is added, so top is recorded as /top.
		tracker.trackPageView("/" + pageName);
	}
	
	public final void stop() {
		tracker.stop();
		// After stop the field is null, so dispatch and trackPage must not be called again.
		tracker = null;
	}
}
