package com.calvitec.twonav;

    /**
     * Runs on the UI thread; when the power meter is reported DEAD, it clears powerPcc.
     */
    final class PowerDeathTask implements Runnable{

        final PowerDeathListener listener;
        final com.dsi.ant.plugins.antplus.pcc.a.d deviceState;

        PowerDeathTask(PowerDeathListener listener, com.dsi.ant.plugins.antplus.pcc.a.d deviceState)
        {
            this.listener = listener;
            this.deviceState = deviceState;
        }

        @Override
        public final void run()
        {
            // Any other state leaves powerPcc as it is. A cleared powerPcc is never set back here.
            if(deviceState == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD)
                listener.manager.powerPcc = null;
        }
    }
