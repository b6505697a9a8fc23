/*
 * Runs on the UI thread with one reported state and nulls the manager's cadencePcc only when that
 * state is DEAD; cadenceConnection and the cadence reading stay as they were.
 */
package com.calvitec.twonav;

final class CadenceDeathTask implements Runnable {
    final CadenceDeathListener listener;
    final com.dsi.ant.plugins.antplus.pcc.a.d state;
    CadenceDeathTask(CadenceDeathListener listener, com.dsi.ant.plugins.antplus.pcc.a.d state) {
        this.listener = listener;
        this.state = state;
    }
    @Override
    public final void run() {
        if (state == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD) {
            listener.manager.cadencePcc = null;
        }
    }
}
