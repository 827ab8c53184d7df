/*
 * Splash screen. On the first launch it starts database creation and records a preference flag so
 * that later launches skip it; it then posts a MainInitRunnable to run after one second. onStop
 * cancels that pending runnable and stops the analytics tracker, and onRestart creates both again,
 * so the one-second delay restarts whenever the screen comes back. startMap opens the map screen,
 * tagged as coming from Main, and closes this one.
 */
package com.jalriro.noe.eneosNavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.jalriro.noe.eneosNavi.db.DatabaseInitTask;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;

public class MainActivity extends Activity {
	private MainInitRunnable splashTimer;
	private Handler handler;
	private AnalyticsTracker tracker;

	// 地図画面へ遷移してこの画面を閉じる。
	static void startMap(MainActivity activity) {
		// The later finish() removes the splash from the back stack, so Back on the map screen
		// does not return here.
		Intent intent = new Intent(activity, MappActivity.class);
		intent.putExtra("prevPage", "Main");
		activity.startActivity(intent);
		activity.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		tracker = new AnalyticsTracker(this.getApplicationContext());

		SharedPreferences pref = getSharedPreferences(
				getString(R.string.s01_preferendce_name),
				Context.MODE_PRIVATE);

		if (pref.getBoolean(getString(R.string.s01_preferendce_dbkey), false) == false) {
			new DatabaseInitTask(this.getApplicationContext())
					.execute("create");

			// The flag is committed right after the task is started, without waiting for that task
			// to complete.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(getString(R.string.s01_preferendce_dbkey), true);
			editor.commit();
		}

		splashTimer = new MainInitRunnable(this);
		handler = new Handler();
		handler.postDelayed(splashTimer, 1000L);

		tracker.trackPage("app/begin");
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}

	public void onRestart() {
		super.onRestart();

		// onStop removed the splashTimer and stopped the tracker, so both start again on return.
		tracker = new AnalyticsTracker(this.getApplicationContext());
		splashTimer = new MainInitRunnable(this);
		handler = new Handler();
		handler.postDelayed(splashTimer, 1000L);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();

		// Removes a pending splashTimer so it cannot run after the screen stops; onRestart posts a
		// new one.
		if (handler != null) {
			handler.removeCallbacks(splashTimer);
			handler = null;
			splashTimer = null;
		}

		tracker.dispatch();
		tracker.stop();
	}
}
