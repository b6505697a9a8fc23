package com.calvitec.twonav;

    /**
     * Connects a bike speed sensor, using the value d() of the current cadence connection.
     */
    final class SpeedRequestRunnable implements Runnable{
        final AntSensorManager activity;

        SpeedRequestRunnable(AntSensorManager activity){
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.connectDevice(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD, activity.cadencePcc.d());

        }
    }
