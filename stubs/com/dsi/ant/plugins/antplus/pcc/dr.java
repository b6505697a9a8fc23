// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

/** Whether the plugin service can report signal strength during a search. */
public enum dr {
	UNAVAILABLE, UNKNOWN_OLDSERVICE
}
