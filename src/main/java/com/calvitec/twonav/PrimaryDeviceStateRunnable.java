package com.calvitec.twonav;

    /**
     * Runs on the UI thread; when the first device is reported DEAD, it clears speedPcc.
     */
    final class PrimaryDeviceStateRunnable implements Runnable{

        final PrimaryDeviceStateListener listener;
        final com.dsi.ant.plugins.antplus.pcc.a.d deviceState;

        PrimaryDeviceStateRunnable(PrimaryDeviceStateListener listener, com.dsi.ant.plugins.antplus.pcc.a.d deviceState)
        {
            this.listener = listener;
            this.deviceState = deviceState;
        }

        @Override
        public final void run()
        {
            if(deviceState == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD)
                listener.activity.speedPcc = null;
        }
    }
