package com.jalriro.noe.eneosNavi;

final class MainInitRunnable implements Runnable{

	final MainActivity activity;

	MainInitRunnable(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Runs MainActivity.startMap on whichever thread or queue runs this Runnable.
	 */
	public final void run() {
		MainActivity.startMap(activity);
	}
}
