/*
 * Runnable that starts the activity's worker thread. A Thread object can be started only once, so
 * this must run at most once per thread.
 */
package com.calvitec.twonav.app;

class ThreadStarter implements Runnable {
	private final TwoNavActivity activity;

	ThreadStarter(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        activity.workerThread.start();
    }
}
