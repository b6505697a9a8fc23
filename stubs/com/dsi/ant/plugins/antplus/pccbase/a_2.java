// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pccbase;

/** The plugin of one accessed device. A test builds one to answer an access request with SUCCESS. */
public class a_2 {
	final int deviceNumber;

	public a_2(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	/** The device number. */
	public int d() {
		return deviceNumber;
	}
}
