package com.jalriro.noe.eneosNavi;

final class RefreshRunnable implements Runnable{
    final MappActivity activity;
	RefreshRunnable(MappActivity activity) { this.activity = activity; }

    public final void run() {
        // Refreshes first, then searches with the current searchMode.
        MappActivity.refresh(activity);
        activity.searchAt(activity.searchMode, -1);
    }
}
