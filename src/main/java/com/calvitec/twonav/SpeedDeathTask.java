package com.calvitec.twonav;

    /**
     * Runs on the UI thread; when the speed sensor is reported DEAD, it clears speedPcc.
     */
    final class SpeedDeathTask implements Runnable{

        final SpeedDeathListener listener;
        final com.dsi.ant.plugins.antplus.pcc.a.d deviceState;

        SpeedDeathTask(SpeedDeathListener listener, com.dsi.ant.plugins.antplus.pcc.a.d deviceState)
        {
            this.listener = listener;
            this.deviceState = deviceState;
        }

        @Override
        public final void run()
        {
            // Any other state leaves speedPcc as it is. A cleared speedPcc is never set back here.
            if(deviceState == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD)
                listener.manager.speedPcc = null;
        }
    }
