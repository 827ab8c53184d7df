package com.jalriro.noe.eneosNavi;

final class SortRunnable implements Runnable{
    final MappActivity activity;
	SortRunnable(MappActivity activity) { this.activity = activity; }

    public final void run() {
        // The pins are sorted before the search runs.
        MappActivity.sortPins(activity);
        activity.searchAt(-1, -1);
    }
}
