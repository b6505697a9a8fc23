/*
 * Runs on the UI thread and nulls the manager's hrmPcc only when the reported state is DEAD;
 * hrmConnection and heartRate are left unchanged.
 */
package com.calvitec.twonav;

final class HeartRateDeathTask implements Runnable {
    final HeartRateDeathListener listener;
    final com.dsi.ant.plugins.antplus.pcc.a.d state;
    HeartRateDeathTask(HeartRateDeathListener listener, com.dsi.ant.plugins.antplus.pcc.a.d state) {
        this.listener = listener;
        this.state = state;
    }
    @Override
    public final void run() {
		if (state == com.dsi.ant.plugins.antplus.pcc.a.d.DEAD) {
			listener.manager.hrmPcc = null;
		}
	}
}
