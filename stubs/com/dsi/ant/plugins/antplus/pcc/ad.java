// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Receives the instantaneous power and the accumulated power (bike power plugin). */
public interface ad {
	void a(int instantaneousPower, long accumulatedPower);
}
