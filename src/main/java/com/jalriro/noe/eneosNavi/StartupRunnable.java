package com.jalriro.noe.eneosNavi;

final class StartupRunnable implements Runnable{
	 final MappActivity activity;
	 StartupRunnable(MappActivity activity) { this.activity = activity; }

    public final void run()
    {
    	// The map is prepared before moving to the current location.
    	MappActivity.prepareMap(activity);
    	activity.moveToMyLocation();
    }
}
