package com.calvitec.twonav.app;

import com.calvitec.common.MonitorCallback;

public class UpdateMonitorAdapter implements MonitorCallback {

    private final TwoNavActivity activity;

    public UpdateMonitorAdapter(TwoNavActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onProgress(int mode, int dataSize, String path, String pathTwonav, int flags) {

        return activity.UpdateMonitor(mode, dataSize, path, pathTwonav, flags);
    }
}
