package com.jalriro.noe.eneosNavi;

final class DelayedUpdateRunnable implements Runnable{
    final MappActivity activity;
	DelayedUpdateRunnable(MappActivity activity) { this.activity = activity; }

    public final void run()
    {
    // Groups are filtered before searching, and the search keeps the current searchMode.
    MappActivity.filterGroups(activity);
	activity.searchAt(activity.searchMode, -1);
    }
}
