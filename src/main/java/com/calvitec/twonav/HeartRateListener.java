/*
 * Implements cu so that a posts only computedHeartRate to the UI thread; the timestamp, event
 * flags, beat count and data state are dropped.
 */
package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.cs;
import com.dsi.ant.plugins.antplus.pcc.cu;

import java.util.EnumSet;

final class HeartRateListener implements cu {
    final AntSensorManager manager;

    HeartRateListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(long estTimestamp, EnumSet eventFlags, int computedHeartRate, long heartBeatCount, cs dataState) {
        manager.activity.runOnUiThread(new HeartRateUpdateRunnable(this, computedHeartRate));
    }

}
