package com.calvitec.twonav;

    /**
     * Connects a bike cadence sensor, using the value d() of the current speed connection.
     */
    final class CadenceRequestRunnable implements Runnable{
        final AntSensorManager activity;

        CadenceRequestRunnable(AntSensorManager activity){
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.connectDevice(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE, activity.speedPcc.d());
        }

    }
