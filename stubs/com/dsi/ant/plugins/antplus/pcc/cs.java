// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Whether a heart-rate reading is live (the only kind a test plays). */
public enum cs {
	LIVE_DATA
}
