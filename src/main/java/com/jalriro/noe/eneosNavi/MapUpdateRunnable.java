/*
 * Runs activity.searchAt with -1 for both arguments each time it is executed.
 */
package com.jalriro.noe.eneosNavi;

final class MapUpdateRunnable implements Runnable{
	final MappActivity activity;
	MapUpdateRunnable(MappActivity activity) { this.activity = activity; }
    
	public final void run()
    {
	activity.searchAt(-1, -1);
    }
}
