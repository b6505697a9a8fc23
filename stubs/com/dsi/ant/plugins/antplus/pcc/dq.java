// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Receives the signal strength of a device found by a search. */
public interface dq {
	void a(int rssi, int deviceNumber);
}
