// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pccbase;

/** Receives each change of a device's state. */
public interface f {
	void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState);
}
