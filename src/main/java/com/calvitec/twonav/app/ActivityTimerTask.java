/*
 * Timer task that passes each scheduled tick to the activity's timer handler, on the timer's own
 * thread.
 */
package com.calvitec.twonav.app;

import java.util.TimerTask;

class ActivityTimerTask extends TimerTask {
	private final TwoNavActivity activity;

	ActivityTimerTask(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        activity.onTimerTick();
    }
}
