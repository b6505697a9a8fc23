// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Receives the pedal power (bike power plugin). */
public interface z {
	void a(int pedalPower);
}
