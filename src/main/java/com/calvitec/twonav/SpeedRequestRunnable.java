/*
 * When run, asks the manager to connect a BIKE_SPD device, passing what manager.cadencePcc.d()
 * returns, so cadencePcc must already be set.
 */
package com.calvitec.twonav;

    final class SpeedRequestRunnable implements Runnable{
        final AntSensorManager manager;

        SpeedRequestRunnable(AntSensorManager manager){
            this.manager = manager;
        }

        @Override
        public final void run() {
            manager.connectDevice(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD, manager.cadencePcc.d());

        }
    }
