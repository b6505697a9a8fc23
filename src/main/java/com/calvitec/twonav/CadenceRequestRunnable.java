/*
 * When run, asks the manager to connect a BIKE_CADENCE device, passing what manager.speedPcc.d()
 * returns, so speedPcc must already be set.
 */
package com.calvitec.twonav;

    final class CadenceRequestRunnable implements Runnable{
        final AntSensorManager manager;

        CadenceRequestRunnable(AntSensorManager manager){
            this.manager = manager;
        }

        @Override
        public final void run() {
            manager.connectDevice(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE, manager.speedPcc.d());
        }

    }
