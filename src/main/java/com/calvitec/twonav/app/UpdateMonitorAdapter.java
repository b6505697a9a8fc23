/*
 * Passes each progress report to the activity's UpdateMonitor: the done and total counts, text,
 * name and monitor id. The activity's boolean answer is returned unchanged.
 */
package com.calvitec.twonav.app;

import com.calvitec.common.MonitorCallback;

public class UpdateMonitorAdapter implements MonitorCallback {

    private final TwoNavActivity activity;

    public UpdateMonitorAdapter(TwoNavActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onProgress(int done, int total, String text, String name, int monitor) {

        return activity.UpdateMonitor(done, total, text, name, monitor);
    }
}
