package com.jalriro.noe.eneosNavi;

final class DelayedUpdateRunnable implements Runnable{
    final MappActivity activity;
	DelayedUpdateRunnable(MappActivity activity) { this.activity = activity; }

    public final void run()
    {
    // The first locate switches to nearby mode, so the search keeps finding stations.
    MappActivity.useNearbyMode(activity);
	activity.searchAt(activity.searchMode, -1);
    }
}
