// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc.a;

/** ANT+ device types. */
public enum e {
	HEARTRATE, BIKE_CADENCE, BIKE_SPD, BIKE_SPDCAD, BIKE_POWER
}
