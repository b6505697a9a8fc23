// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Receives the instantaneous cadence (bike power plugin). */
public interface x {
	void a(int instantaneousCadence);
}
