package com.jalriro.noe.eneosNavi;

final class RefreshRunnable implements Runnable{
    final MappActivity activity;
	RefreshRunnable(MappActivity activity) { this.activity = activity; }

    public final void run() {
        // Clears the zoom-out handler first, then searches with the current searchMode.
        MappActivity.clearZoomOutHandler(activity);
        activity.searchAt(activity.searchMode, -1);
    }
}
