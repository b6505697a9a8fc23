// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pccbase;

/** Receives the answer to an access request: the device's plugin (null unless SUCCESS), the result and the device's state. */
public interface g {
	void a(a_2 pcc, com.dsi.ant.plugins.antplus.pcc.a.g result, com.dsi.ant.plugins.antplus.pcc.a.d initialDeviceState);
}
