package com.jalriro.noe.eneosNavi;

final class MainInitRunnable implements Runnable{

	final MainActivity activity;

	MainInitRunnable(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Runs MainActivity.startMainInit on whichever thread or queue runs this Runnable.
	 */
	public final void run() {
		activity.startMainInit();
	}
}
