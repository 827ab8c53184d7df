package com.jalriro.noe.eneosNavi;

final class SortRunnable implements Runnable{
    final MappActivity activity;
	SortRunnable(MappActivity activity) { this.activity = activity; }

    public final void run() {
        // The zoom handler is cleared before the search runs.
        MappActivity.clearZoomHandler(activity);
        activity.searchAt(-1, -1);
    }
}
