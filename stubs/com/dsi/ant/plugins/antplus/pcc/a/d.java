// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc.a;

/** State of a device: DEAD once its connection is gone; TRACKING while it sends data (a test's found device). */
public enum d {
	TRACKING, DEAD
}
