/*
 * Runnable that posts engine message 275, with both parameters zero, each time it runs.
 */
package com.calvitec.twonav.app;

class PostMessageRunnable implements Runnable {
	private final TwoNavActivity activity;

	PostMessageRunnable(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        activity.PDAUIEnginePostMessage(275, 0, 0);
    }
}
