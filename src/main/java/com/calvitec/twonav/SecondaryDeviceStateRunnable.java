package com.calvitec.twonav;

    /**
     * Runs on the UI thread; when the second device is reported DEAD, it clears powerPcc.
     */
    final class SecondaryDeviceStateRunnable implements Runnable{

        final SecondaryDeviceStateListener listener;
        final com.dsi.ant.plugins.antplus.pcc.a.d deviceState;

        SecondaryDeviceStateRunnable(SecondaryDeviceStateListener listener, com.dsi.ant.plugins.antplus.pcc.a.d deviceState)
        {
            this.listener = listener;
            this.deviceState = deviceState;
        }

        @Override
        public final void run()
        {
            if(deviceState == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD)
                listener.activity.powerPcc = null;
        }
    }
