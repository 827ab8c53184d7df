package com.jalriro.noe.eneosNavi;

final class StartupRunnable implements Runnable{
	 final MappActivity activity;
	 StartupRunnable(MappActivity activity) { this.activity = activity; }

    public final void run()
    {
    	// The handler is cleared before moving to the current location.
    	MappActivity.clearStartupHandler(activity);
    	activity.moveToMyLocation();
    }
}
