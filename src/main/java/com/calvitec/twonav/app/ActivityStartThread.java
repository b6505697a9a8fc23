/*
 * Thread whose body runs the activity's worker routine, so that work happens off the thread that
 * starts it.
 */
package com.calvitec.twonav.app;

class ActivityStartThread extends Thread {
	private final TwoNavActivity activity;

	ActivityStartThread(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        activity.runWorker();
    }
}
